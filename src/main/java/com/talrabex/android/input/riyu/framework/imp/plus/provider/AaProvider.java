/*
 * Text-stamp symbol panel that shows view type 4 of BaseSymbolProvider's symbol layout and closes
 * itself after one symbol is committed. On API level 9 and above it asks for the full-size window.
 * A server push badge under SERVER_PUSH_BADGE_KEY shows as a count of 1. A click on the launcher
 * removes that badge and clears the badge view's animation. Each statistic call bumps the UserLog
 * control counter.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.framework.IProviderDisplayer;
import com.talrabex.android.input.riyu.kbd.behindpanel.BadgeManager;
import com.talrabex.android.input.riyu.util.UserLog;

public class AaProvider extends BaseSymbolProvider implements IStatistic,
    ITimeStatistic {
	public static final String KEY = "com.talrabex.android.input.riyu.plus.provider.aa";
	
	public static final String SERVER_PUSH_BADGE_KEY = "conpane_aa_icon";

	public AaProvider(IPlusManager manager) {
		super(manager, KEY);
		// Below API level 9 the window size flag is left unchanged.
		if(Build.VERSION.SDK_INT >= 9){
			setWindownSizeFlag(IProviderDisplayer.WINDOWN_FLAG_FULL_SIZE);
		}
	}

	@Override
	public void onFinishInputView() {
		super.onFinishInputView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Drawable getLauncherIcon(Context context) {
		return context.getResources().getDrawable(R.drawable.compane_textstamp);
	}

	@Override
	public CharSequence getLauncherLabel(Context context) {
		return null;
	}

	@Override
	public int getViewType() {
		return 4;
	}

	/**
	 * After the base class commits the text, doBackAction calls finish, so each pick inserts
	 * exactly one stamp and the panel closes.
	 */
	@Override
	public void commitSymbol(String text) {
		super.commitSymbol(text);
		doBackAction();
	}

	@Override
	public void doBackAction() {
		super.doBackAction();
	}
	
	@Override
	public void tiemStatistic() {

	}
	
	@Override
	public void statistic() {
		UserLog.addCount(UserLog.INDEX_CONTROL_AA);
	}

	@Override
	public int getBadgeCount() {
		if (BadgeManager.getInstance().isFromBadge(AaProvider.SERVER_PUSH_BADGE_KEY)) {
            return 1;
        }
        return 0;
	}

	@Override
	public void onClicked() {
		BadgeManager.getInstance().removePushBadge(AaProvider.SERVER_PUSH_BADGE_KEY);
        // Both the badge view reference and the view it points to are checked, because either may
        // be absent.
        if (getBadgeViewRef() != null && getBadgeViewRef().get() != null) {
            getBadgeViewRef().get().setBadgeAnimation(null, 0);
        }
	}
	
	/**
	 * Builds a container on the application context that is as wide as its parent, as tall as its
	 * content, fully opaque and hidden. Callers must make it visible themselves.
	 */
	public static RelativeLayout getContainerView(){
		RelativeLayout ll = new RelativeLayout(App.instance);
		ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		ll.setBackgroundColor(0xfffff8dc);
		ll.setVisibility(View.GONE);
		return ll;
	}
}

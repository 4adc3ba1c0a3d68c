/*
 * Emoji symbol panel that shows view type 2 of the shared symbol layout and, unlike AaProvider,
 * stays open after a commit. statistic and symbolStatistic bump two separate UserLog counters. The
 * badge count is 1 while the server push badge under SERVER_PUSH_BADGE_KEY is set, and a click
 * removes it.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.kbd.behindpanel.BadgeManager;
import com.talrabex.android.input.riyu.util.UserLog;

public class EmojiProvider extends BaseSymbolProvider implements IStatistic,
    ISymbolStatistic, ITimeStatistic {
	public static final String KEY = "com.talrabex.android.input.riyu.plus.provider.emoji";
	
	public static final String SERVER_PUSH_BADGE_KEY = "conpane_kaomoji_icon";

	public EmojiProvider(IPlusManager manager) {
		super(manager, KEY);
	}

	@Override
	public Drawable getLauncherIcon(Context context) {
		return context.getResources().getDrawable(R.drawable.compane_picmark);
	}

	@Override
	public CharSequence getLauncherLabel(Context context) {
		return null;
	}

	@Override
	public int getViewType() {
		return 2;
	}
	
	@Override
	public void tiemStatistic() {
		
	}
	
	@Override
	public void statistic() {
		UserLog.addCount(UserLog.INDEX_CONTROL_EMOJI);
	}
	
	@Override
	public void symbolStatistic(){
		UserLog.addCount(UserLog.INDEX_SYMBOL_EMOJI_CLICK);
	}

	/**
	 * Only ever returns 0 or 1, because only a yes-or-no answer is read from the badge manager.
	 */
	@Override
	public int getBadgeCount() {
		if (BadgeManager.getInstance().isFromBadge(EmojiProvider.SERVER_PUSH_BADGE_KEY)) {
            return 1;
        }
        return 0;
	}

	@Override
	public void onClicked() {
		BadgeManager.getInstance().removePushBadge(EmojiProvider.SERVER_PUSH_BADGE_KEY);
        if (getBadgeViewRef() != null && getBadgeViewRef().get() != null) {
            getBadgeViewRef().get().setBadgeAnimation(null, 0);
        }
	}
}

/*
 * General symbol panel on view type 3 that stays open for single symbols but handles a
 * two-character commit specially. For such a commit it also shuts down the provider display, and
 * if the keyboard is still in symbol mode it advances to the next key mode. Badge handling and
 * click counting follow the same pattern as the other symbol providers.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.SimejiSoftKeyboard;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.kbd.behindpanel.BadgeManager;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.co.cymera.openwnn.InputViewManager;

public class NormalProvider extends BaseSymbolProvider implements
    ISymbolStatistic, ITimeStatistic {
	public static final String KEY = "com.talrabex.android.input.riyu.plus.provider.normal";

	public static final String SERVER_PUSH_BADGE_KEY = "push_key_badge_normal";

	public NormalProvider(IPlusManager manager) {
		super(manager, KEY);
	}

	@Override
	public Drawable getLauncherIcon(Context context) {
		return context.getResources().getDrawable(R.drawable.compane_kigo);
	}

	@Override
	public CharSequence getLauncherLabel(Context context) {
		return null;
	}

	@Override
	public void commitSymbol(String text) {
		super.commitSymbol(text);
		// length counts UTF-16 units. A pair such as an opening and closing bracket is committed
		// whole, and moving left one puts the cursor between them. Null or any other length leaves
		// the panel open.
		if (text != null && text.length() == 2) {
			//两个字符时，光标左移一位，关闭窗口并退出符号键盘
			getPlusConnector().moveCursorLeft(1);
			PlusManager.getInstance().getProviderDisplayer().shutdown();
			// OpenWnnSimeji.getInstance may return null, in which case only the shutdown happens.
			OpenWnnSimeji opensimeji = OpenWnnSimeji.getInstance();
			if (opensimeji != null) {
				InputViewManager inputManager = opensimeji.getInputViewManager();
				// The cast assumes that the input view manager in symbol mode is a
				// SimejiSoftKeyboard.
				if (inputManager.isSymbolMode()) {
					SimejiSoftKeyboard simeji = (SimejiSoftKeyboard) inputManager;
					simeji.nextKeyMode();
				}
			}
		}
	}

	@Override
	public int getViewType() {
		return 3;
	}

	@Override
	public void tiemStatistic() {

	}

	@Override
	public void symbolStatistic() {
		UserLog.addCount(UserLog.INDEX_SYMBOL_NORMAL_CLICK);
	}

	@Override
	public int getBadgeCount() {
		if (BadgeManager.getInstance().isFromBadge(NormalProvider.SERVER_PUSH_BADGE_KEY)) {
            return 1;
        }
        return 0;
	}

	@Override
	public void onClicked() {
		BadgeManager.getInstance().removePushBadge(NormalProvider.SERVER_PUSH_BADGE_KEY);
        if (getBadgeViewRef() != null && getBadgeViewRef().get() != null) {
            getBadgeViewRef().get().setBadgeAnimation(null, 0);
        }
	}
}

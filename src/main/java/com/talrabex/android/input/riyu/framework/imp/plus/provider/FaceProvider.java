/*
 * Face-symbol panel on view type 1 that also watches candidate selections from the keyboard, so
 * kaomoji picked there join the face history. Unlike the other symbol providers here, it
 * implements ISymbolStatistic and ITimeStatistic but not IStatistic. Its push badge follows the
 * same pattern: a count of 1 while SERVER_PUSH_BADGE_KEY is set, cleared on click.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.kbd.behindpanel.BadgeManager;
import com.talrabex.android.input.riyu.symbol.SymbolWord;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.co.cymera.openwnn.TextCandidatesViewManager;
import jp.co.cymera.openwnn.WnnWord;

public class FaceProvider extends BaseSymbolProvider implements
    ISymbolStatistic, ITimeStatistic {
	public static final String KEY = "com.talrabex.android.input.riyu.plus.provider.face";

	public static final String SERVER_PUSH_BADGE_KEY = "push_key_badge_face";

	public FaceProvider(IPlusManager manager) {
		super(manager, KEY);
	}

	@Override
	public Drawable getLauncherIcon(Context context) {
		return context.getResources().getDrawable(R.drawable.compane_face);
	}

	@Override
	public CharSequence getLauncherLabel(Context context) {
		return null;
	}

	@Override
	public int getViewType() {
		return 1;
	}

	@Override
	public void onCandidateWordSelected(final WnnWord word) {
		super.onCandidateWordSelected(word);
		// History work is posted to the UI thread through PlusManager, and word is final so the
		// runnable can capture it.
		PlusManager.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (word != null) {
					if (word.isKaomoji()) {
						// Words carrying either cloud-new kaomoji attribute are also counted.
						// After that, every kaomoji, new or not, is added to the history.
						if (word.attribute == TextCandidatesViewManager.CLOUD_NEW_KAOMOJI_ICON 
								|| word.attribute == TextCandidatesViewManager.CLOUD_NEW_KAOMOJI_MARK) {
							UserLog.addCount(UserLog.INDEX_CLOUD_NEW_KAOMOJI_COUNT);
						}
						// Only the candidate text is copied into the SymbolWord, and the other
						// WnnWord fields are dropped.
						SymbolWord symbolWord = new SymbolWord();
						symbolWord.candidate = word.candidate;
						addToHistory(symbolWord);
					}
				}
			}
		});
	}

	@Override
	public void symbolStatistic() {
		UserLog.addCount(UserLog.INDEX_SYMBOL_FACE_CLICK);
	}

	@Override
	public void tiemStatistic() {
	}

	@Override
	public int getBadgeCount() {
		if (BadgeManager.getInstance().isFromBadge(FaceProvider.SERVER_PUSH_BADGE_KEY)) {
            return 1;
        }
        return 0;
	}

	@Override
	public void onClicked() {
		BadgeManager.getInstance().removePushBadge(FaceProvider.SERVER_PUSH_BADGE_KEY);
        if (getBadgeViewRef() != null && getBadgeViewRef().get() != null) {
            getBadgeViewRef().get().setBadgeAnimation(null, 0);
        }
	}
}

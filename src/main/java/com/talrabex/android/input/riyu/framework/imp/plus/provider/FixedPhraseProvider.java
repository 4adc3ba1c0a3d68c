/*
 * Fixed-phrase panel on view type 5 that, like AaProvider, closes after one commit. Its badge
 * combines a local preference flag, a server push badge and a second preference. A click clears
 * only the first two of these.
 */
package com.talrabex.android.input.riyu.framework.imp.plus.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.kbd.behindpanel.BadgeManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

public class FixedPhraseProvider extends BaseSymbolProvider implements
        IStatistic, ITimeStatistic {
    public static final String KEY = "com.talrabex.android.input.riyu.plus.provider.fixedphrase";

    public static final String SERVER_PUSH_BADGE_KEY = "push_key_badge_fixedphrase";

    public FixedPhraseProvider(IPlusManager manager) {
        super(manager, KEY);
    }

    @Override
    public int getViewType() {
        return 5;
    }

    /**
     * Returns 1 if any of three sources is set. key_fixed_phrase_badge defaults to true, so the
     * badge shows until onClicked saves false. key_more_fixed_phrase defaults to false and is
     * never reset here, so once it is true it keeps the count at 1 even after a click.
     */
    @Override
    protected int getBadgeCount() {
        Context context = getPlusManager().getContext();
        if (SimejiPreference.getBooleanPreference(context,
                "key_fixed_phrase_badge", true)
                || BadgeManager.getInstance().isFromBadge(
                        FixedPhraseProvider.SERVER_PUSH_BADGE_KEY)
                || SimejiPreference.getBooleanPreference(context,
                        "key_more_fixed_phrase", false)) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onClicked() {
        // Saving false here ends the default-true badge, and the push badge is removed next.
        SimejiPreference.save(getPlusManager().getContext(),
                "key_fixed_phrase_badge", false);
        BadgeManager.getInstance().removePushBadge(
                FixedPhraseProvider.SERVER_PUSH_BADGE_KEY);
        if (getBadgeViewRef() != null && getBadgeViewRef().get() != null) {
            getBadgeViewRef().get()
                    .setBadgeAnimation(null, 0);
        }
    }

    @Override
    public Drawable getLauncherIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.compane_icon_quote);
    }

    @Override
    public CharSequence getLauncherLabel(Context context) {
    	return null;
    }

    @Override
    public void commitSymbol(String text) {
        super.commitSymbol(text);
        doBackAction();
    }

    @Override
    public void tiemStatistic() {

    }

    @Override
    public void statistic() {
        UserLog.addCount(UserLog.INDEX_FIXED_STAMP_CLICKED);
    }
}

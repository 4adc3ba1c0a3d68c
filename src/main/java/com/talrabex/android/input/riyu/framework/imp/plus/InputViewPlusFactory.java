/*
 * Chooses at most one plus to attach to the input view and swaps it in for any of the four kinds
 * this class manages. creator first compares the stored version name with the current one, and an
 * upgrade returns the updated-tips plus at once. Otherwise it tries a pending cloud popup, then
 * the mark dialog gates, then the wiki dialog schedule, in that order; null means nothing to show.
 * registerNextPlus acts on that choice, unregistering earlier plus instances before registering
 * the new one. All state lives in SimejiPreference, so each call reads stored values and sometimes
 * rewrites them.
 */
package com.talrabex.android.input.riyu.framework.imp.plus;

import android.content.Context;

import com.talrabex.android.input.riyu.framework.AbstractPlus;
import com.talrabex.android.input.riyu.framework.IPlus;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.util.Util;

public class InputViewPlusFactory {

    /**
     * Minimum count stored under "key_start_input_view" before the mark dialog may appear;
     * isUsed10Times compares with >=, so the tenth start already qualifies.
     */
    public static final int MARK_INPUT_VIEW_TIMES = 10;
    /**
     * Fully qualified class names used as lookup keys by removePlusRegisteredIfNessasary; a kind
     * missing from this list would stay registered next to the new plus.
     */
    private static final String PLUS_KEY_LIST[] = new String[] {
        UpdatedTipsPlus.class.getName(),
        CloudPopupPlus.class.getName(),
        MarkPlus.class.getName(),
        WikiDialogPlus.class.getName()
    };

    public static AbstractPlus creator(IPlusManager plusManager) {
        AbstractPlus plus = null;

        Context context = plusManager.getContext();
        // Without a context no preference can be read, so no plus is chosen.
        if (context == null) {
            return null;
        }

        int versionCode = SimejiPreference.getVersionCode(context);
        SimejiPreference.setLastVersionCode(versionCode);
        String lastVersionName = SimejiPreference.getVersionName(context);
        String currentVersionName = BaiduSimeji.version(context, "");

        // A stored version code of 474 is a special case: the previous version name is replaced by
        // a fixed value and both stored values are rewritten before the comparison below.
        if (versionCode == 474) {
            lastVersionName = "7.6.1";
            SimejiPreference.setVersionName(context);
            SimejiPreference.setVersionCode(context);
        }

        // Only the major and minor parts count; for example "7.6.1" becomes (7 << 16) + 6 =
        // 458758, so a patch-only change never counts as an upgrade.
        int lastVersion = versionName2int(lastVersionName);
        int currentVersion = versionName2int(currentVersionName);

        // When the stored code is -1, the current name and code are saved and selection falls
        // through to the other kinds instead of returning the updated tips.
        if (versionCode == -1) {
             SimejiPreference.setVersionName(context);
             SimejiPreference.setVersionCode(context);
        } else if (currentVersion > lastVersion) {
            return new UpdatedTipsPlus(plusManager);
        }

        // The branches are exclusive and ordered, so a pending cloud popup keeps the mark and wiki
        // dialogs from being chosen on this call.
        if (SimejiPreference.isShowCloudPopup(context)) {
            plus = new CloudPopupPlus(plusManager);
        } else if (isInstalled7Days(context)
                && isUsed10Times(context)
                && isUserShowMarkDialogEnable(context)
                && SimejiPreference.getBooleanPreference(context, "key_start_mark_dialog_switch", true)
                && !SimejiPreference.getBooleanInMulti(context, "key_click_unlike", false)
                && !SimejiPreference.getBooleanInMulti(context, "key_jump_to_google_play", false)
                &&(!isUserShowMarkDialogBefore(context) || SimejiPreference.getBooleanPreference(context, "key_close_mark_switch", true))) {
            // Reached only when more than 7 days have passed since install, there have been 10
            // input-view starts, 30 days have passed since the last mark dialog, both switches
            // allow it, and there was no earlier unlike or Play click. In addition, either the
            // dialog was never shown or the close switch is still true.
            plus = new MarkPlus(plusManager);
        } else if (isGoogleSearchInstalled(context)
                && SimejiPreference.getBooleanPreference(context, "key_wiki_word_show", true)) {
            boolean showDiaog = false;
            // The first eligible call shows the wiki dialog at once and clears the first-show
            // flag, so later calls go through the time check.
            if (SimejiPreference.getBooleanPreference(context, "key_first_show_wiki", true)) {
                SimejiPreference.save(context, "key_first_show_wiki", false);
                showDiaog = true;
            } else if (!SimejiPreference.getBooleanPreference(context, "key_has_agree_show_wiki", false)){
                long timeMs1 = System.currentTimeMillis();
                Logging.D("wikiDiaog", "now time: " + timeMs1);
                // With no stored time, the default -1 makes the elapsed value larger than any
                // interval, so the dialog shows.
                long timeMs2 = timeMs1 - SimejiPreference.getLongPreference(context, "key_real_time_about_show_again", -1L);
                Logging.D("wikiDiaog", "resest time: " + timeMs2);

                // Interval in days from a preference, default 30, converted to milliseconds: 30
                // gives 2,592,000 as an int, then times 1000L gives 2,592,000,000 as a long.
                long time = SimejiPreference.getIntPreference(context, "key_time_to_show_dialog_again", 30) * 24 * 60 * 60 * 1000L;
                Logging.D("wikiDiaog", "again time: " + time);
                if(timeMs2 >= time) {
                    // Storing now restarts the interval, so the dialog comes back at most once per
                    // interval until "key_has_agree_show_wiki" becomes true.
                    SimejiPreference.setLongPreference(context, "key_real_time_about_show_again", timeMs1);
                    showDiaog = true;
                }
            }
            if (showDiaog) {
                plus = new WikiDialogPlus(plusManager);
            }
        }

        return plus;
    }

    private static boolean isGoogleSearchInstalled(Context context) {
        return Util.isPackageInstalled(context, "com.google.android.googlequicksearchbox");
    }

    public static boolean isUserShowMarkDialogEnable(Context context) {
        long time = SimejiPreference.getLongPreference(context, "key_start_mark_dialog_time", 0L);
        // The stored time defaults to 0, so a mark dialog that was never shown passes; otherwise
        // 30 days must pass after MarkPlus.onDialogOpened stored the time.
        return System.currentTimeMillis() - time >= 30 * 24 * 60 * 60 * 1000L;
    }

    public static boolean isUserShowMarkDialogBefore(Context context) {
        long time = SimejiPreference.getLongPreference(context, "key_start_mark_dialog_time", 0L);
        // Nonzero only after MarkPlus.onDialogOpened has written the time.
        return time != 0;
    }

    public static boolean isUsed10Times(Context context) {
        int times = SimejiPreference.getIntPreference(context.getApplicationContext(), "key_start_input_view", 0);
        return times >= MARK_INPUT_VIEW_TIMES;
    }

    private static boolean isInstalled7Days(Context context) {
        long installTime = SimejiPreference.getLongPreference(context.getApplicationContext(), "key_install_time", 0L);
        // Strictly more than 7 days; a missing install time (0) counts as long ago.
        return System.currentTimeMillis() - installTime > 7 * 24 * 60 * 60 * 1000L;
    }

    private static int versionName2int(String versionName) {
        int version = 0;
        String versions[] = versionName.split("\\.");
        try {
            // A missing minor part or non-numeric text throws before the assignment and leaves 0,
            // so a malformed stored name makes any parsed current name look newer.
            version = (Integer.valueOf(versions[0]) << 16) + Integer.valueOf(versions[1]).intValue(); // Max = 2147483647
        } catch(Exception e) {
        }
        return version;
    }

    public static void registerNextPlus(IPlusManager plusManager) {
        AbstractPlus plus = creator(plusManager);
        if (plus != null) {
            // Removal happens only when something new will be registered, so a null choice leaves
            // the current plus in place.
            removePlusRegisteredIfNessasary(plusManager);
            plusManager.register(plus, 73744);
        }
    }

    private static void removePlusRegisteredIfNessasary(IPlusManager plusManager) {
        for (String key : PLUS_KEY_LIST) {
            IPlus registeredPlus = plusManager.getPlus(key);
            if (registeredPlus != null) {
                plusManager.unregister(registeredPlus);
            }
        }
    }
}

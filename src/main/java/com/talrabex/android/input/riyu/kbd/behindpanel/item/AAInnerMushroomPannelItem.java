/*
 * Builds the behind-panel item that opens the text-stamp (ASCII art) feature. Each click bumps a
 * stored use counter, logs the event, clears the "key_textstamp" red flag and records the feature
 * as used, then runs the plus registered under the aa provider id and hides the behind menu 300 ms
 * later. At construction the badge is turned on from preferences and from any count BadgeManager
 * already holds.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.kbd.behindpanel.BadgeManager;
import com.talrabex.android.input.riyu.util.RecommendationUtil;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

/**
 * Panel item that starts the "com.talrabex.android.input.riyu.plus.provider.aa" plus on click,
 * with a badge under BADGE_KEY.
 */
public class AAInnerMushroomPannelItem extends InnerMushroomPannelItem {

    public static final String BADGE_KEY = "BADGE_KEY_AA_INNER_MUSHROOM";
    
    public AAInnerMushroomPannelItem(Context context,
            final OpenWnnSimeji simeji) {
        super(context, R.drawable.keyboard_panel_textstamp, R.string.behind_menu_aa,
                "AsciiArtActivity", 0, UserLog.INDEX_SLIDEAA, simeji, BADGE_KEY);

        superSetOnBasePanneItemClickListener(new OnBasePanneItemClickListener() {

            @Override
            public void onClicked(BasePannelItem item) {
                // Read-modify-write on the default preferences: with no stored value the default 0
                // becomes 1 on the first click. commit() writes synchronously before the next
                // step.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                prefs.edit().putInt(
                        "com.talrabex.android.input.riyu.mashup.AsciiArtActivity_val", 
                        prefs.getInt("com.talrabex.android.input.riyu.mashup.AsciiArtActivity_val",
                                0) + 1).commit();
                UserLog.addCount(userLogEvent);
                // The flag is read before it is cleared below, so the red-click count logged later
                // still reflects the state the user saw when clicking.
                boolean redFlag = SimejiPreference.getBooleanPreference(
                        simeji.getApplicationContext(), "key_textstamp", false);
                if (redFlag) {
                    SimejiPreference.save(
                            simeji.getApplicationContext(), "key_textstamp", false);
                }
                // Marked as used on every click, whether or not the red flag was set.
                SimejiPreference.save(
                        simeji.getApplicationContext(), "key_textstamp_use_flag", true);
                RecommendationUtil.updateMushroomStatus(false);
                PlusManager.getInstance().getPlus("com.talrabex.android.input.riyu.plus.provider.aa").run();
                if (redFlag) {
                    UserLog.addCount(UserLog.INDEX_TEXTSTAMP_RED_CLICK);
                }
                // The Handler binds to the looper of the thread running the click, so
                // hideBehindMenu runs on that thread 300 ms after the plus has been started, not
                // at once.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        simeji.hideBehindMenu();
                    }
                }, 300);
            }

        });

        // && binds tighter than ||, so this reads (feature && textstamp) || badgeCount > 0. For
        // example, feature true, textstamp false and a stored count of 0 gives false, while any
        // positive count for this key shows the badge regardless of the two preferences.
        setBadge(SimejiPreference.getBooleanPreference(context, "key_textstamp_feature", false)
                && SimejiPreference.getBooleanPreference(context, "key_textstamp", false)
                || BadgeManager.getInstance().get(getBadgeKey()) > 0);
    }

}

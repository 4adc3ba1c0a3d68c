/*
 * Behind-panel info entry whose badge follows the app-recommendation preference. The constructor
 * sets the badge when that preference is on or BadgeManager holds a positive count for BADGE_KEY,
 * and registers this item as a preference listener. The listener puts 1 under BADGE_KEY when
 * key_app_recommendation becomes true and removes it when false. A tap clears the preference.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.kbd.behindpanel.BadgeManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

public class InfoSystemPannelItem extends SystemPannelItem implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String BADGE_KEY = "BADGE_KEY_INFO_SYSTEM";
    public InfoSystemPannelItem(Context context, OpenWnnSimeji wnn) {
        super(context, R.drawable.keyboard_panel_info, R.string.behind_menu_ad_info, OpenWnnSimejiEvent.LAUNCH_SLIDE_INFO, UserLog.INDEX_SLIDEINFO, wnn, BADGE_KEY);
        // Computed only once here; later preference changes update BadgeManager through
        // onSharedPreferenceChanged, not this item's badge directly.
        setBadge(SimejiPreference.getAppRecommendation(getContext()) || BadgeManager.getInstance().get(getBadgeKey()) > 0);
        SimejiPreference.registerOnSharedPreferenceChangeListener(context, this);
        setOnBasePanneItemClickListener(new OnBasePanneItemClickListener() {
            @Override
            public void onClicked(BasePannelItem item) {
                SimejiPreference.setAppRecommendation(context, false);
            }
        });
    }

    @Override
    public int getLauchCount() {
        // Fixed value Integer.MAX_VALUE - 1, the highest among these items.
        return 2147483646;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equals("key_app_recommendation")) {
            // A missing value counts as true; changes to any other key are ignored.
            boolean val = sharedPreferences.getBoolean(key, true);
            if (val) {
                BadgeManager.getInstance().put(BADGE_KEY, 1);
            } else {
                BadgeManager.getInstance().remove(BADGE_KEY);
            }
        }
    }
}

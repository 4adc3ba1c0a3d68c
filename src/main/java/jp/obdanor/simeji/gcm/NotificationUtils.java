package jp.obdanor.simeji.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.concurrent.atomic.AtomicInteger;

import jp.obdanor.simeji.rewardads.RewardAdsUtils;
import jp.obdanor.simeji.util.UserLogIntent;

/**
 * Helpers for reward-campaign notifications. A per-campaign "still notify" flag is kept in shared
 * preferences.
 */
public class NotificationUtils 
{
	public static final String REWARD_PREFERECE_NAME = "REWARD_PREFERECE_NAME";
	public static final String REWARD_CAMPAIGN_ID_PREF_PREFIX = "REWARD_CAMPAIGN_ID_PREF_PREFIX_";
	private static final String TAG = "RewardAdsUtils";
	
	public static void createSysNotification(Context c, String notifyMsg, RewardAdsUtils.RWSkin skin)
	{
        UserLogIntent.sendUserLogItentByBroadcast(App.instance,
                UserLog.INDEX_REWARD_PUSH_RECIEVED_COUNT);
   
        // The id depends only on the campaign id, so the same campaign always reuses one
        // notification slot.
        int type = hash(skin.campaignId);
        
        Intent intent;
        intent = new Intent(c, NotificationService.class);
        intent.putExtra("skin", skin);
        intent.putExtra("notify", notifyMsg);
        intent.putExtra("type", type);
        
        Logging.D(TAG, "ready to create notification type : " + skin.campaignId);
        c.startService(intent);
	}
	
	public static void saveNeedNotificationByCampaignId(Context c, String campaignId)
	{
		// MODE_MULTI_PROCESS makes other processes reload this file instead of keeping a stale
		// copy.
		SharedPreferences preference = c.getSharedPreferences(
				REWARD_PREFERECE_NAME, Context.MODE_MULTI_PROCESS);
		
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(REWARD_CAMPAIGN_ID_PREF_PREFIX + campaignId, false); // false : don't notify again
		// commit() writes synchronously, so the flag is stored before the log line below.
		editor.commit();
		
		Logging.D(TAG, "campaign id : " + campaignId + " saved -> false");
	}
	

	public static boolean loadNeedNotificationByCampaignId(Context c, String campaignId)
	{
		SharedPreferences preferences = c.getSharedPreferences(
				REWARD_PREFERECE_NAME, Context.MODE_MULTI_PROCESS);
		
		 // A missing key yields true, meaning a campaign never saved is still notified.
		 boolean value = preferences.getBoolean(REWARD_CAMPAIGN_ID_PREF_PREFIX + campaignId, true);
		 Logging.D(TAG, "campaign id : " + campaignId + " loaded -> " + value);
		 return value;
	}
	
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Returns a value that can be used as an ID for a View that's dynamically added to an Activity
     * or Fragment. Note: for apps targeting API level 16 and beyond, View.generateViewId()
     * should be used instead to ensure that the generated ids do not collide with any added
     * through XML.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            // On a lost race the loop retries with the fresh value. It returns the value before
            // the increment, e.g. 0x00FFFFFF is returned and the next call gets 1.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
    
    /**
     * Example: "ab" gives (7*31 + 97)*31 + 98 = 9832. Overflow wraps silently, so results can be
     * negative and different strings can share one.
     */
    private static int hash(String string) {
        int h = 7;
        int len = string.length();
        for (int i = 0; i < len; i++) {
            h = h * 31 + string.charAt(i);
        }

        return h;
    }
	
}

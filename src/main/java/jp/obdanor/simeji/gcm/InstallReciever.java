/*
 * Reacts to package install broadcasts by starting a five-minute repeating check. On the main
 * thread, each run launches a background task that collects notification texts and skins for
 * running reward campaigns, then posts notifications for campaigns not yet marked as shown. One
 * static timer is shared by the receiver, the timer task and the background task. It is cancelled
 * after thirteen runs or as soon as no reward is running.
 */
package jp.obdanor.simeji.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.talrabex.android.input.riyu.util.Logging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.obdanor.simeji.rewardads.RewardAdsUtils;

import org.json.JSONException;

public class InstallReciever extends BroadcastReceiver
{
    /**
     * Shared across receiver instances; a new install broadcast cancels and replaces it, so a
     * fresh install restarts the hour-long window instead of adding a second schedule.
     */
    private static Timer mTimer;
    private static final String TAG = "RewardAdsUtils";
    
    private class RewardTimerTask extends TimerTask
    {
        Context context;
        public RewardTimerTask(Context c)
        {
            context = c;
        }
        
        int counter = 0;
        /**
         * Captures the timer that was current when this task was built, so the task can later tell
         * whether a newer broadcast has replaced it.
         */
        private Timer mOwnTimer = mTimer;
        private Handler mHandler = new Handler(Looper.getMainLooper());
        public void run()
        {
            // Posted to the main looper, so counter changes and the AsyncTask launch run on the
            // main thread rather than the timer thread.
            mHandler.post(new Runnable() {
                   @Override
                public void run()
                {
                    counter++;
                    Logging.D(TAG, "counter : " + counter + ", installed app");
                    new NetworkAsyncTask(context).execute();
                    
                    // it lasts 1 hour
                    if(counter > 12)
                    {
                        // The first run is at 0 with a five-minute period, so the thirteenth run
                        // lands at 60 minutes, and counter reaching 13 stops both this task and
                        // its timer.
                        RewardTimerTask.this.cancel();
                        if (mOwnTimer != null)
                        {
                            mOwnTimer.cancel();
                        }
                        // Clear the shared field only if it still points at this task's timer; a
                        // later install may have put a new timer there that must keep running.
                        if (mTimer == mOwnTimer)
                        {
                            mTimer = null;
                        }
                        Logging.D(TAG, "counter : " + counter + ", cancel" );
                    }
                }
            });
        }
    };
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        
        // Matched by substring, so any action containing these words, such as the standard
        // package-added action, starts the schedule.
        if(action.indexOf("PACKAGE_ADDED") != -1 
                || action.indexOf("PACKAGE_INSTALL") != -1)
        {
            Logging.D(TAG, "got pkg installed"); 
            
            if (mTimer != null) 
            {
                mTimer.cancel();
                mTimer = null;
            }
            
            mTimer = new Timer();
            // checks the running rewards every 5 minutes
            mTimer.schedule(new RewardTimerTask(context), 0, 5 * 60 * 1000L);

        }
        if(action.indexOf("PACKAGE_REPLACED") != -1) {}
        if(action.indexOf("PACKAGE_CHANGED") != -1) {}
        if(action.indexOf("PACKAGE_RESTARTED") != -1) {}
        if(action.indexOf("PACKAGE_DATA_CLEARED") != -1) {}
        if(action.indexOf("PACKAGE_REMOVED") != -1) {}
    }
    
    class NetworkAsyncTask extends AsyncTask<Void, Void, Void>
    {
        Context mContext;
        public NetworkAsyncTask(Context c)
        {
            mContext = c;
        }
        
        /**
         * Parallel lists: the skin and text at the same index come from the same campaign, since
         * they are always appended together.
         */
        List<RewardAdsUtils.RWSkin> mSkinList = new ArrayList<RewardAdsUtils.RWSkin>();
        List<String> mNotifyList = new ArrayList<String>();
        
        @Override
        protected Void doInBackground(Void... params) 
        {
            String url = "";
            if(mContext == null)
            {
                return null;
            }
            
            mSkinList.clear();
            mNotifyList.clear();
            
            // if no reward is running we cancel!!
            if(!RewardAdsUtils.loadRewardIsRunning(mContext, false))
            {
                Logging.D(TAG, "No reward is running");

                // With no reward running, the periodic checks end at once from the background
                // thread, and both lists stay empty.
                if (mTimer != null) 
                {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
            else
            {
                Logging.D(TAG, "one or more reward is running");

            // we prepare the data for the latter
            try {
                RewardAdsUtils reward = RewardAdsUtils.getInstance();
                reward.parseCampaignInfo(mContext);
                List<RewardAdsUtils.CampaignData> dataList = reward.getCampaignDataList();
                
                for(RewardAdsUtils.CampaignData data : dataList)
                {
                    if(data != null)
                    {
                        url = reward.getCurrentThemeIdentityUrl(data);
                        
                        // Campaigns with no current theme URL, or whose theme can't be parsed, add
                        // nothing to the lists.
                        if(url != null && url.length() != 0)
                        {
                            String notify = reward.getLocaleNotify(data);
                            RewardAdsUtils.RWSkin skin = reward.parseThemeByIdentifyUrl(url);
                            
                            if(skin != null)
                            {
                                skin.campaignId = reward.getCampaignId(data);

                                    mNotifyList.add(notify);
                                    mSkinList.add(skin);
                            }
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                // A failure partway keeps the entries gathered so far, and onPostExecute still
                // shows them.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                Logging.D(TAG, "illegal url : " + url);
                e.printStackTrace();
            }
            
            }
            
            return null;
        }
        
        protected void onPostExecute(Void noop)
        {
            super.onPostExecute(noop);
            
            if(mContext == null)
            {
                return;
            }

            // Runs on the main thread after the background work. A campaign is notified only if
            // its text is non-empty and its stored flag is still true, which is the default for an
            // unseen campaign id.
            for(int i=0; i<mNotifyList.size(); i++)
            {
                RewardAdsUtils.RWSkin skin = mSkinList.get(i);
                String notify = mNotifyList.get(i);
                
                String campId = skin.campaignId;
                boolean needShow = NotificationUtils.loadNeedNotificationByCampaignId(mContext, skin.campaignId);

                Logging.D(TAG, "Notification for campId : " + campId + " need to show : " + needShow);
                if(skin != null && notify.length() > 0 && needShow)
                {
                    NotificationUtils.createSysNotification(mContext, notify, skin);
                }
           
            }
        }
    }
}

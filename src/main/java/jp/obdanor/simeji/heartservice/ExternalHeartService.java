/*
 * Sends an hourly heartbeat by targeting this same service with a HEARTBEAT_EXTERNAL intent. init
 * prepares the pending intent and the interval. onAction answers that action by building a URL and
 * queuing it on the shared QuestPopup, and passes any other intent to the base class.
 */
package jp.obdanor.simeji.heartservice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;

public class ExternalHeartService extends HeartService {
    private static final String TAG = "ExternalHeartService";

    @Override
    protected void init() {
        Intent intent = new Intent(this, ExternalHeartService.class);
        intent.setAction("com.baidu.input.action.HEARTBEAT_EXTERNAL");
        // With FLAG_UPDATE_CURRENT and request code 0, repeated init calls reuse one pending
        // intent instead of creating a new one each time.
        mPendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mHeartBeatTime = DateUtils.HOUR_IN_MILLIS;
        mDelayTime = 10L;
    }

    @Override
    protected boolean onAction(Intent intent) {
        boolean hasExectuted = false;
        if (intent != null) {
            String action = intent.getAction();
            if ("com.baidu.input.action.HEARTBEAT_EXTERNAL".equals(action)) {
                hasExectuted = true;
                String url = buildUrl(mContext);
                Log.d(TAG, "onStartCommand url: " + url);
                mQuestPopup.addUrl(url);
            }
        }

        // The base handler runs only for a null intent or another action, so it never sees the
        // external heartbeat itself.
        if (!hasExectuted) {
            hasExectuted = super.onAction(intent);
        }

        return hasExectuted;
    }

    @Override
    protected String addExtraInfo(Context context) {
        // This fixed suffix starts with '&', so it only forms a valid parameter when appended
        // after an existing query string.
        return "&from_ext_heartservice=1";
    }
}

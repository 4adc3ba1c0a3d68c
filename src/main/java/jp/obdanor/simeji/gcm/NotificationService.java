/*
 * Posts a reward-skin notification for each handled intent. The skin, text and id are read into
 * fields, then a builder is set up whose tap opens the skin store with the skin attached. After a
 * short sleep, the notification is posted under the id taken from the intent.
 */
package jp.obdanor.simeji.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;

import jp.obdanor.simeji.rewardads.RewardAdsUtils;
import jp.obdanor.simeji.skin.SkinStoreActivity;

public class NotificationService extends IntentService {

    private String mMessage = "";
    private int mMillis = 10;
    private RewardAdsUtils.RWSkin skin = null;

    private String notify = "";
    private int type = 0;

    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    public NotificationService() {
        super("com.example.android.pingme");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        skin = intent.getParcelableExtra("skin");
        // The type extra becomes the notification id, so a later notification with the same id
        // replaces an earlier one; a missing extra gives 0.
        type = intent.getIntExtra("type", 0);
        notify = intent.getStringExtra("notify");
        
        issueNotification(intent, mMessage);
    }

    private void issueNotification(Intent startIntent, String message)
    {
        Logging.D("issue Notification");
        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.sys_notification_title))
                .setContentText("");

        builder.setContentText(notify);

        Intent resultIntent = new Intent(this, SkinStoreActivity.class);

        resultIntent.putExtra("CALL_FROM_GCM_NOTIF_TAG", 1);
        resultIntent.putExtra("skin", skin);

        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Masking to 28 bits keeps the value positive after the int cast; for example,
        // 0x123456789ABC becomes 0x6789ABC. As the request code, it makes pending intents created
        // in different milliseconds distinct, so FLAG_UPDATE_CURRENT doesn't overwrite another
        // skin's extras.
        long millis = System.currentTimeMillis() & 0xfffffff;
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                (int) millis, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setAutoCancel(true);
        builder.setContentIntent(resultPendingIntent);

        startTimer(mMillis);
    }

    // show the notification
    private void issueNotification(NotificationCompat.Builder b, int _type) 
    {
        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(_type, b.build());
    }
    
    //mock! the intent service lasts for 10 ms!
    private void startTimer(int millis)
    {
        try 
        {
            // Blocks the worker thread for mMillis, 10 ms, before posting.
            Thread.sleep(millis);
        } 
        catch (InterruptedException e) 
        {
        }

        issueNotification(builder, type);
    }
}

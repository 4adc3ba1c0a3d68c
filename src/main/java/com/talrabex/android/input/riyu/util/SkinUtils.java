/*
 * Posts skin-store notifications that open SkinStoreActivity. pushNotification shows a plain text
 * notice at once. notifyUsersUsePuchashSkin builds two image URLs from a fixed base and hands them
 * to LoadImageTask. That task downloads the images off the UI thread and then posts a richer
 * notification. The two kinds use different notification ids, so each replaces only its own
 * earlier notice.
 */
package com.talrabex.android.input.riyu.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.skin.SkinStoreActivity;
import jp.obdanor.simeji.util.ImageUtils;

public class SkinUtils {
    private static final String FOR_OLDER_USER_URL_PREF = "http://notify.example/notify-android/";

    public static void pushNotification(Context context, String from) {
        // A null or empty message means no notification is posted.
        if (from == null || from.length() == 0) {
            return;
        }

        Intent mUpdateIntent;
        mUpdateIntent = new Intent(context, SkinStoreActivity.class);
        PendingIntent mUpdatePendingIntent = PendingIntent.getActivity(context, 0, mUpdateIntent, 0);

        String info = context.getString(R.string.notify_from_simeji);

        Notification mUpdateNotification = new Notification(R.drawable.notification_icon, info, System.currentTimeMillis());
        mUpdateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Vibration pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
        mUpdateNotification.vibrate = new long[]{0, 100, 200, 300 };
        mUpdateNotification.setLatestEventInfo(context,
                context.getString(R.string.app_label), from,
                mUpdatePendingIntent);

        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With a fixed id, a new call replaces the previous notice instead of stacking.
        mNotificationManager.notify(R.id.notificationTitle, mUpdateNotification);
    }
    
    public static void notifyUsersUsePuchashSkin(Context context, String skinName, String text, String smallIcon, String coverImage, String skinID) {

        // text, smallIcon and coverImage must all be non-empty; skinName and skinID are not
        // checked.
        if (text == null || text.length() == 0 || smallIcon == null || smallIcon.length() == 0 || coverImage == null || coverImage.length() == 0) {
            return;
        }

        LoadImageTask task = new LoadImageTask(context, skinName, text, skinID);
        // Order matters: doInBackground reads the small icon from the first URL and the cover from
        // the second.
        task.execute(FOR_OLDER_USER_URL_PREF + smallIcon, FOR_OLDER_USER_URL_PREF + coverImage);
    }

    static class LoadImageTask extends AsyncTask<String, Integer, Boolean> {
        Context context;
        Bitmap smallIconBmp;
        Bitmap coverIconBmp;
        String msg;
        String title;
        String id;

        public LoadImageTask(Context context, String skinName, String msg, String id) {
            super();
            this.context = context;
            this.msg = msg;
            this.title = skinName;
            this.id = id;
        }

        protected Boolean doInBackground(String... urls) {

            if (urls == null) {
                return null;
            }

            String smallIconUrl = urls[0];
            String coverImageUrl = urls[1];

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = screenWidth * 9 / 16;

            // Both images are fetched, but only the small icon decides the result; a missing cover
            // just drops the big-picture style later.
            smallIconBmp = ImageUtils.decodeNetFile(smallIconUrl, 0, 0);
            coverIconBmp = ImageUtils.decodeNetFile(coverImageUrl, 0, 0);

            if (smallIconBmp != null) {
                return true;
            }
            return false;
        }

        protected void onPostExecute(Boolean needNotify) {
            super.onPostExecute(needNotify);
            if (needNotify) {
                Intent intent = new Intent(context, SkinStoreActivity.class);
                intent.putExtra("BOOLEAN_FOM_NOTIFICATION", true);
                intent.putExtra("ID_FROM_NOTIFICATION", id);
                // FLAG_CANCEL_CURRENT replaces an earlier matching pending intent, so the new skin
                // id extra is the one delivered.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Builder mBuilder;
                Notification notif;

                // On API 16 and later the notification also gets maximum priority and, when the
                // cover loaded, a big-picture style; earlier versions get only title and text.
                if (Build.VERSION.SDK_INT >= 16) {
                    mBuilder = new NotificationCompat.Builder(context)
                            .setLargeIcon(smallIconBmp)
                            .setSmallIcon(R.drawable.notification_small_icon)
                            .setContentTitle(title)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentText(msg);

                    if (coverIconBmp != null) {
                        NotificationCompat.BigPictureStyle picStyle = new NotificationCompat.BigPictureStyle();
                        picStyle.bigPicture(coverIconBmp);
                        picStyle.bigLargeIcon(smallIconBmp);
                        picStyle.setBigContentTitle(title);
                        picStyle.setSummaryText(msg);
                        mBuilder.setStyle(picStyle);
                    }

                } else {
                    mBuilder = new NotificationCompat.Builder(context)
                            .setLargeIcon(smallIconBmp)
                            .setSmallIcon(R.drawable.notification_small_icon)
                            .setContentTitle(title)
                            .setContentText(msg);
                }

                notif = mBuilder.build();
                notif.flags |= Notification.FLAG_AUTO_CANCEL;
                notif.vibrate = new long[]{0, 100, 200, 300 };
                notif.contentIntent = contentIntent;
                // Called once for each notification shown, before notify.
                UserLog.addCount(context, UserLog.INDEX_NOTIFICATION_SHOW_COUNT);
                NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(R.id.adUnit, notif);
            }
        }
    }
}

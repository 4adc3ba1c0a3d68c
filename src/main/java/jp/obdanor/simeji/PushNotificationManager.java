/*
 * Shows a push notification whose images are fetched over the network. simejiNotificationDone puts
 * a fixed base address in front of the icon and cover paths and starts LoadImageTask. The task
 * downloads both bitmaps off the main thread in doInBackground, then builds and posts the
 * notification in onPostExecute on the main thread. A tap opens clickURL through an ACTION_VIEW
 * intent, which can be sent to the com.android.vending store activity. Nothing is posted when
 * clickURL is null or no activity can handle the intent.
 */
package jp.obdanor.simeji;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.util.ImageUtils;
import jp.obdanor.simeji.util.Util;

/**
 * 推送通知管理类
 */
public class PushNotificationManager {

    /**
     * Both image paths are appended to this prefix; the click URL is used as given, without it.
     */
    private final static String SIMEJI_NOTIFICATION_URL_PREF = "http://notify.example/notify-android/";

    /**
     * 加载图片后进行通知提示
     */
    public static void simejiNotificationDone(final Context context, final String iconRUL,
                                              final String coverURL, final String clickURL,
                                              final String title, final String msg, final boolean gotoGp) {
        // A null clickURL stops here, so no images are fetched and no notification is posted.
        if (clickURL != null) { //clickURL不为空则加载图片
            LoadImageTask task = new LoadImageTask(context, title, msg, clickURL, gotoGp);
            String[] params = new String[2];
            // The order matters: doInBackground reads params[0] as the icon and params[1] as the
            // cover picture.
            params[0] = SIMEJI_NOTIFICATION_URL_PREF + iconRUL; //0-icon
            params[1] = SIMEJI_NOTIFICATION_URL_PREF + coverURL; //1-大图
            task.execute(params);
        }
    }


    /**
     * 多线程加载图片，并在完成后继续通知
     */
    public static class LoadImageTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * The constructor fills these fields. The two bitmaps are set in doInBackground and read
         * afterwards in onPostExecute on the main thread.
         */
        Context context;
        Bitmap smallIconBmp;
        Bitmap coverIconBmp;
        String msg;
        String title;
        String url;
        boolean gotoGp = false;

        public LoadImageTask(Context c, String t, String msg, String orienUrl, boolean gotoGp) {
            this.context = c;
            this.msg = msg;
            this.title = t;
            this.url = orienUrl;
            this.gotoGp = gotoGp;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (params == null) {
                return null;
            }
            String smallIconUrl = params[0];
            String coverImageUrl = params[1];
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int W = context.getResources().getDisplayMetrics().widthPixels;
            // This is a 16:9 height for the screen width, using integer division: a width of 1080
            // px gives 1080*9/16 = 607 px.
            int H = W * 9 / 16;

            smallIconBmp = ImageUtils.decodeNetFile(smallIconUrl, 0, 0);
            coverIconBmp = ImageUtils.decodeNetFile(coverImageUrl, 0, 0);

            // The result is true only when the icon decoded. onPostExecute does not branch on it;
            // it falls back to R.drawable.icon instead.
            return smallIconBmp != null ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The store component is forced only when gotoGp is set and Util.isGooglePlayExist
            // agrees. Otherwise the system picks the handler for the URL.
            if (gotoGp && Util.isGooglePlayExist(context)) {
                intent.setComponent(new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The guard skips the whole notification when no installed activity resolves the
            // intent, so a tap can never lead nowhere.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                // With request code 0 and FLAG_CANCEL_CURRENT, any earlier pending intent of this
                // kind is cancelled, so the notification always carries the latest URL.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                Notification notif = null;
                NotificationCompat.Builder mBuilder;
                if (smallIconBmp == null) {
                    smallIconBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
                }

                // Maximum priority and BigPictureStyle are set only on API 16 and up. Older
                // devices get a plain title and text with the same icons.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mBuilder = new NotificationCompat.Builder(context)
                            .setLargeIcon(smallIconBmp)
                            .setSmallIcon(R.drawable.notification_small_icon)
                            .setContentTitle(title)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setContentText(msg);
                    // The expanded picture appears only when the cover decoded. A missing cover
                    // still posts the collapsed notification.
                    if (coverIconBmp != null) {
                        NotificationCompat.BigPictureStyle picStyle = new NotificationCompat.BigPictureStyle();
                        picStyle.bigPicture(coverIconBmp);
                        picStyle.bigLargeIcon(smallIconBmp);
                        picStyle.setBigContentTitle(title);
                        picStyle.setSummaryText(msg);
                        mBuilder.setStyle(picStyle);
                    }
                } else { //android < 4.1
                    mBuilder = new NotificationCompat.Builder(context)
                            .setLargeIcon(smallIconBmp)
                            .setSmallIcon(R.drawable.notification_small_icon)
                            .setContentTitle(title)
                            .setContentText(msg);
                }

                notif = mBuilder.build();
                notif.flags |= Notification.FLAG_AUTO_CANCEL;
                // The pattern alternates off and on times in milliseconds: wait 0, vibrate 100,
                // pause 200, vibrate 300.
                notif.vibrate = new long[]{0, 100, 200, 300};
                notif.contentIntent = contentIntent;
                UserLog.addCount(context, 873);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Each post uses the fixed id R.id.adUnit, so a newer push replaces the one
                // already shown instead of stacking.
                mNotificationManager.notify(R.id.adUnit, notif);
            }
        }
    }

}

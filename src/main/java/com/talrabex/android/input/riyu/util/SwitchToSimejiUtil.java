/*
 * Posts a status-bar notification that, when tapped, opens InstructionActivity with extras marking
 * the launch as coming from a notification. When the caller passes null or empty text, the title
 * and body come from resource strings. The notification is built with the legacy Notification
 * constructor and setLatestEventInfo, then handed to the system NotificationManager.
 */
package com.talrabex.android.input.riyu.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.install.InstructionActivity;

public class SwitchToSimejiUtil {
    public static void pushNotification(Context context, String title, String content) {
        final Intent intent = new Intent(context, InstructionActivity.class);
        intent.putExtra("startup_instruction_from", "notification");
        intent.putExtra("key_isnotdefault", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        String titleNotification = null;
        String contentNotification = null;

        // Null and empty are treated alike, so passing "" still yields the resource title rather
        // than a blank one.
        if (title == null || title.length() == 0) {
            titleNotification = context.getString(R.string.notify_from_simeji);
        } else {
            titleNotification = title;
        }
        final Notification notification = new Notification(R.drawable.notification_icon, titleNotification, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The pattern alternates wait and buzz times in milliseconds: start at once, buzz 100,
        // pause 200, buzz 300.
        notification.vibrate = new long[] { 0, 100, 200, 300 };

        if (content == null || content.length() == 0) {
            contentNotification = context.getString(R.string.notify_switch_to_simeji_content);
        } else {
            contentNotification = content;
        }
        notification.setLatestEventInfo(context, titleNotification, contentNotification, pendingIntent);
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under a fixed id replaces any earlier notification from this method instead of
        // adding another.
        manager.notify(R.id.notificationTitle, notification);
    }
}

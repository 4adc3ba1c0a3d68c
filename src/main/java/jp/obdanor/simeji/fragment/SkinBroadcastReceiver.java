/*
 * Turns skin usage broadcasts into UserLog updates, choosing the update by action: a plain count,
 * a setUU call, or a status change whose index and increment travel inside a bundle.
 */
package jp.obdanor.simeji.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrabex.android.input.riyu.util.UserLog;

public class SkinBroadcastReceiver extends BroadcastReceiver{
    public static final String SKIN_USERLOG_BROADCAST = "skin_userlog_broadcast";

    public static final String SKIN_USERLOG_BROADCAST_UU = "skin_userlog_broadcast_uu";

    public static final String SKIN_USERLOG_SEGMENT_KEY = "skin_userlog_segment_key";
    public static final String SKIN_USERLOG_BROADCAST_STATUS = "skin_userlog_broadcast_status";
    public static final String SKIN_USERLOG_BROADCAST_INCREMENT = "skin_userlog_broadcast_increment";

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only these three actions are handled; any other action is ignored.
        if (action.equals(SKIN_USERLOG_BROADCAST)) {
            // -1 marks a missing index extra, so a broadcast without one changes nothing.
            int index = intent.getIntExtra(SKIN_USERLOG_SEGMENT_KEY, -1);
            if (index != -1) {
                UserLog.addCount(index);
            }
        } else if (action.equals(SKIN_USERLOG_BROADCAST_UU)) {
            int index = intent.getIntExtra(SKIN_USERLOG_SEGMENT_KEY, -1);
            if (index != -1) {
                UserLog.setUU(index);
            }
        } else if (action.equals(SKIN_USERLOG_BROADCAST_STATUS)) {
            Bundle bundle = intent.getBundleExtra("status_bundle");
            // Unlike the other branches, a missing index here reads as 0, and the increment
            // defaults to 0.
            int index = bundle.getInt(SKIN_USERLOG_SEGMENT_KEY);
            int increase = bundle.getInt(SKIN_USERLOG_BROADCAST_INCREMENT, 0);
            UserLog.setStatue(index, increase);
        }
    }
}

/*
 * Sends a broadcast carrying an int segment key as an extra, for any receiver registered on the
 * matching action.
 */
package jp.obdanor.simeji.util;

import android.content.Context;
import android.content.Intent;

public class UserLogIntent {
	public static void sendUserLogItentByBroadcast(Context context,int segmentKey){
		Intent intent = new Intent();
		intent.setAction("skin_userlog_broadcast");
		intent.putExtra("skin_userlog_segment_key", segmentKey);
		context.sendBroadcast(intent);
	}
	/**
	 * Same extra under a second action string, so a receiver can count the two kinds apart.
	 */
	public static void sendUserLogItentByBroadcastUU(Context context,int segmentKey){
		Intent intent = new Intent();
		intent.setAction("skin_userlog_broadcast_uu");
		intent.putExtra("skin_userlog_segment_key", segmentKey);
		context.sendBroadcast(intent);
	}
}

/*
 * Posts at most one notification per URL and, when it is tapped, opens that URL.
 * popupNotificationIfNotYet keys a boolean default-preference entry by the URL itself, sets it
 * before posting, and calls popupNotification. That method builds a notification whose
 * PendingIntent launches this activity with the URL under key_url. onCreate then cancels the
 * notification, opens the URL with an ACTION_VIEW intent and sets the same key again.
 */
package com.talrabex.android.input.riyu;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class NotificationProxyActivity extends Activity {
	private static final String KEY_URL = "key_url";
	
	/**
	 * Every notification uses this one id, so a new one replaces the previous one, and onCreate
	 * cancels whichever is shown.
	 */
	private static int ID_POPUP = 1;
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String url = getIntent().getStringExtra(KEY_URL);
		
		//remove notification
		NotificationManager man = 
				(NotificationManager)
				getSystemService(Context.NOTIFICATION_SERVICE);
		man.cancel(ID_POPUP);
		
		// The key_url extra must be present, because Uri.parse is given the string directly.
		final Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(it);
		
		//update preference
		//url is used as key to check if the notification has popup, 
		//not just keep a only boolean for all of the url
		SharedPreferences.Editor editor = 
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		editor.putBoolean(url, true);
		editor.commit();
	}
	
	public static void popupNotificationIfNotYet(final Context context, 
			final String title, 
			final String msg, 
			final String url) {
	 boolean notificaionPopuped = PreferenceManager
				.getDefaultSharedPreferences(context)
				.getBoolean(url, false);
		
		if (!notificaionPopuped) {
			
			SharedPreferences.Editor editor = 
					PreferenceManager.getDefaultSharedPreferences(context).edit();
			// The flag is stored before posting, so the URL counts as shown even if building or
			// posting the notification then fails.
			editor.putBoolean(url, true);
			editor.commit();
			
			popupNotification(context, title, msg, url);
		}
	}
	
	public static void popupNotification(final Context context, 
			final String title, 
			final String msg, 
			final String url) {
	
		final NotificationManager man = 
				(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		String tickerText = context.getString(R.string.notify_from_simeji);
		
		final Notification notification = 
				new Notification(R.drawable.notification_icon, 
						tickerText, System.currentTimeMillis());
		
		final Intent it = new Intent();
		it.setClass(context, NotificationProxyActivity.class);
		it.putExtra(KEY_URL, url);
		
		// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent gets its
		// extras replaced, so a tap opens the most recently posted URL.
		final PendingIntent pit = 
				PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(context,
				title,
				msg,
				pit);
		
		man.notify(ID_POPUP, notification);
	}
}

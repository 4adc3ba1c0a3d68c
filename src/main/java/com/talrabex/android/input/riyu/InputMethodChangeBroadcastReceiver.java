/*
 * On every broadcast it starts a background task that reports access and upgrade counts. The same
 * task checks whether one package is installed and copies the result into the ad manager and the
 * key_fb_installed preference. For an input-method-changed action, a second task reports the
 * current input method and cancels a notification when isSimejiInputMethod returns true.
 * saveUnableSimeji then runs on the calling thread.
 */
package com.talrabex.android.input.riyu;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.ad.service.SimejiAdManager;
import jp.obdanor.simeji.ad.service.SimejiAdUtils;

public class InputMethodChangeBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(final Context context, Intent intent) {

		// The catch only covers creating and starting the task; an exception thrown inside
		// doInBackground happens on the worker thread and is not caught here.
		try{
			AsyncTask<String, String, String> at = new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					BaiduSimeji.access_row(context);
					BaiduSimeji.sendUpgradeUU(context);
					UserLog.addCount(UserLog.INDEX_ALL_FB_REQ);
					if(!SimejiAdUtils.isInstall(context, "com.facebook.katana")){
						//未安装FB
						SimejiAdManager.getInstance().setHasInstalledFB(false);
						// The preference is written only when it changes; an absent key reads as
						// true, so the first check that finds the package missing stores false.
						if(SimejiPreference.getBooleanPreference(context, "key_fb_installed", true)){
							SimejiPreference.save(context, "key_fb_installed", false);
						}							
					}else{
						//安装FB
						SimejiAdManager.getInstance().setHasInstalledFB(true);
						// An absent key also reads as true here, so nothing is written when the
						// package is installed and no value was stored yet.
						if(!SimejiPreference.getBooleanPreference(context, "key_fb_installed", true)){
							SimejiPreference.save(context, "key_fb_installed", true);
						}
						UserLog.addCount(UserLog.INDEX_FB_INSTALLED);
					}
					return null;
				}
			};
			at.execute("");
		}catch(Exception e){

		}

		// The intent's action must be non-null, because equals is called on it.
		String action = intent.getAction();
		if(action.equals(Intent.ACTION_INPUT_METHOD_CHANGED)
				||action.equals(Intent.ACTION_INPUT_METHOD_CHANGED)){

		    try{
		    	AsyncTask<String, String, String> at = new AsyncTask<String, String, String>() {
					@Override
					protected String doInBackground(String... params) {
						//获取当前ime
						String name = BaiduSimeji.getCurrentInputMethod(context);
						//上报当前输入法
						BaiduSimeji.uploadImeUU(context, name);
						if(BaiduSimeji.isSimejiInputMethod(context)){
							NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
							// This cancels only a notification posted under the id
							// R.id.notificationTitle.
							nm.cancel(R.id.notificationTitle);
						}

						return null;
					}

				};
				at.execute("");
		    }catch(Exception e){

		    }
			// This runs right after the task is queued, so it may finish before the input method
			// has been reported.
			SimejiPreference.saveUnableSimeji(context);

		}
	}

}

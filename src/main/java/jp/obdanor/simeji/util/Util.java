/*
 * Stateless static Android helpers. They test for ASCII or full-width letters and digits, open a
 * browser or the app's store page, show a centered custom toast, and query the package manager and
 * configuration. Each method stands alone. Every toast variant inflates the same setting_toast
 * layout, whose root must be a TextView for the cast to succeed.
 */
package jp.obdanor.simeji.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.util.List;

public class Util {
    
    /**
     * Code points of the full-width digits and Latin letters (U+FF10 block); each pair bounds an
     * inclusive range checked by isMatchEnAndNum.
     */
    public static final int WHOLE_0 = 65296;
    public static final int WHOLE_9 = 65305;
    public static final int WHOLE_A = 65313;
    public static final int WHOLE_Z = 65338;
    public static final int WHOLE_a = 65345;
    public static final int WHOLE_z = 65370;
    
    public static final int NOT_WHOLE_0 = '0';
    public static final int NOT_WHOLE_9 = '9';
    public static final int NOT_WHOLE_A = 'A';
    public static final int NOT_WHOLE_Z = 'Z';
    public static final int NOT_WHOLE_a = 'a';
    public static final int NOT_WHOLE_z = 'z';
    
    /**
     * True when candi lies in any of six inclusive ranges: full-width or ASCII digits, upper-case
     * or lower-case letters. E.g. 'b' (98) passes, 65347 (full-width c) passes, '_' (95) fails
     * because it sits between 'Z' (90) and 'a' (97).
     */
    public static boolean isMatchEnAndNum(int candi) {
        return (candi >= WHOLE_0 && candi <= WHOLE_9 || candi >= WHOLE_A && candi <= WHOLE_Z || candi >= WHOLE_a
                    && candi <= WHOLE_z || candi >= NOT_WHOLE_0
                    && candi <= NOT_WHOLE_9 || candi >= NOT_WHOLE_A && candi <= NOT_WHOLE_Z || candi >= NOT_WHOLE_a
                    && candi <= NOT_WHOLE_z);
    }
	/**
	 * Opens the URL in whatever app handles ACTION_VIEW; NEW_TASK is added because context need
	 * not be an Activity. A null context or URL does nothing.
	 */
	public static void openBrower(Context context, final String urlStr) {

		if (urlStr == null || context == null) {
			return;
		}
		String strToOpen = urlStr;
		// 如果是不是从"http"开始的url，则加上"http"
		if (!strToOpen.startsWith("http")) {
			strToOpen = "http://" + strToOpen;
		}

		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri content_url = Uri.parse(strToOpen);
		intent.setData(content_url);
		context.startActivity(intent);
	}
	/**
	 * Builds the toast on the application context but inflates the view with the activity's own
	 * inflater; a null activity or application context shows nothing.
	 */
	public final static void showToast(Activity activity, int messageID) {
		if (activity != null) {
			Context hContext = activity.getApplicationContext();
			if (hContext != null) {
				// 生成Toast
				Toast hToast = new Toast(hContext);
				// 加载Toast布局
				TextView hTextView = (TextView) activity.getLayoutInflater().inflate(R.layout.setting_toast, null);
				// messageID is a string resource id, resolved by setText(int).
				hTextView.setText(messageID);
				// 显示消息
				hToast.setView(hTextView);
				hToast.setDuration(Toast.LENGTH_LONG);
				// 居中
				hToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
				// 显示
				hToast.show();
			}
		}
	}
	/**
	 * Defaults the duration to LENGTH_LONG.
	 */
	public final static void showToast(Context context, int messageID) {
		showToast(context, messageID, Toast.LENGTH_LONG);
	}
	/**
	 * duration goes straight to Toast.setDuration, so it should be Toast.LENGTH_SHORT or
	 * LENGTH_LONG.
	 */
	public final static void showToast(Context context, int messageID, int duration) {
		if (context != null) {
			// 生成Toast
			Toast hToast = new Toast(context);
			// 加载Toast布局
			TextView hTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.setting_toast, null);
			hTextView.setText(messageID);
			// 显示消息
			hToast.setView(hTextView);
			hToast.setDuration(duration);
			// 居中
			hToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			// 显示
			hToast.show();
		}
	}
	/**
	 * Same centered toast, but with literal text instead of a resource id.
	 */
	public final static void showToast(Context context, String message) {
		if (context != null) {
			// 生成Toast
			Toast hToast = new Toast(context);

			// 加载Toast布局
			TextView hTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.setting_toast, null);
			hTextView.setText(message);
			// 显示消息
			hToast.setView(hTextView);
			hToast.setDuration(Toast.LENGTH_LONG);
			// 居中
			hToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			// 显示
			hToast.show();
		}
	}
	/**
	 * Resolves an explicit ACTION_VIEW intent for each listed store component and returns true at
	 * the first one that matches at least one activity. A class part starting with '.' would be
	 * prefixed with the package, e.g. "pkg/.Main" gives "pkg.Main".
	 */
	public static final boolean isGooglePlayExist(Context context) {
		String[] strComponents = new String[] { "com.android.vending/com.google.android.finsky.FinskyApp", "com.android.vending/com.android.vending.AssetBrowserActivity" };
		if (strComponents != null) {
			for (int i = 0; i < strComponents.length; i++) {
				String str = strComponents[i];
				int nSlashPos = str.indexOf('/');
				// Skips entries with no slash or with nothing after it.
				if (nSlashPos >= 0 && nSlashPos + 1 < str.length()) {
					String strPackageName = str.substring(0, nSlashPos);
					String strActivityName = str.substring(nSlashPos + 1);
					if (strActivityName.length() > 0 && strActivityName.charAt(0) == '.')
						strActivityName = strPackageName + strActivityName;
					Intent hIntent = new Intent(Intent.ACTION_VIEW);
					hIntent.setClassName(strPackageName, strActivityName);
					List<ResolveInfo> aActivities = context.getPackageManager().queryIntentActivities(hIntent, 0);
					if (!aActivities.isEmpty()) {
						return true;
					}
				}

			}

		}
		return false;
	}
	/**
	 * An unknown package makes getApplicationInfo throw NameNotFoundException; the catch leaves
	 * packageInfo null, which maps to false.
	 */
	public static final boolean isPackageInstalled(Context context, String pkgname) {
		ApplicationInfo packageInfo = null;
		PackageManager pm = context.getPackageManager();
		try {
			packageInfo = pm.getApplicationInfo(pkgname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return false;
		}
		return true;
	}
	/**
	 * Any orientation other than ORIENTATION_LANDSCAPE, including undefined, yields false.
	 */
	public static final boolean isLand(Context context) {
		Configuration con = context.getResources().getConfiguration();
		if (con != null) {
			if (con.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				return true;
			}
		}
		return false;
	}
	public static void jumpToGooglePlay(Context context) {
		if (context == null) {
			return;
		}
		
		SimejiPreference.saveBooleanInMulti(context, "key_jump_to_google_play", true);
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage("com.android.vending");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SimejiPreference.saveBooleanInMulti(context, "key_jump_to_google_play", true);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		} else {
			// 没有检测到google play, 尝试跳到网页
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
			// Clearing the package lets the web URL resolve to a browser instead of only the store
			// app.
			intent.setPackage(null);
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
			} else {
				return;
			}
		}
	}
}

/*
 * Reports the state of the active network through the application's ConnectivityManager. Both
 * methods return false when App.instance is null or when there is no active network.
 */
package jp.obdanor.simeji.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrabex.android.input.riyu.App;

/**
 * 网络工具类
 *
 */
public class NetUtil {
	
	/**
	 * 网络是否可用
	 */
	public static boolean isAvailable() {
		boolean result = false;
		if (App.instance == null) {
			return false;
		}
		ConnectivityManager connManger = (ConnectivityManager) App.instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManger.getActiveNetworkInfo();

		// isAvailable only says a connection is possible; isConnected below also requires that the
		// network is connected and can carry data.
		if (networkInfo != null && networkInfo.isAvailable()) {
			result = true;
		}
		return result;
	}

	/**
	 * 是否联接
	 */
	public static boolean isConnected() {
		boolean result = false;
		if (App.instance == null) {
			return false;
		}
		ConnectivityManager connManger = (ConnectivityManager) App.instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManger.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			result = true;
		}
		return result;
	}

}

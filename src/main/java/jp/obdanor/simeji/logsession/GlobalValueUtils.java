package jp.obdanor.simeji.logsession;

import android.content.Context;

import com.android.util.NetworkUtil;
import com.talrabex.android.input.riyu.util.SimejiPreference;

/**
 * Values of the running input session that requests and logs carry.
 */
public class GlobalValueUtils {

    /** The user id. */
    public static String gUU = "";

    /** Package of the app being typed into. */
    public static String gApp = "";

    /** Network at the last change: "wifi", "mobile" or "none". */
    public static String gNet = "none";

    public static void initGolbalValue(Context context) {
        gUU = SimejiPreference.getUserId(context);
        initNet(context);
    }

    public static void initMode(Context context, String packageName) {
        gApp = packageName == null ? "" : packageName;
    }

    public static void initNet(Context context) {
        if (NetworkUtil.isWifi(context)) {
            gNet = "wifi";
        } else if (NetworkUtil.isNetworkConnected(context)) {
            gNet = "mobile";
        } else {
            gNet = "none";
        }
    }
}

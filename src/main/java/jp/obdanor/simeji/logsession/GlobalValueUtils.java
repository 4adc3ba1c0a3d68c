package jp.obdanor.simeji.logsession;

import android.content.Context;

import com.talrabex.android.input.riyu.util.SimejiPreference;

/**
 * Values of the running input session that requests and logs carry.
 */
public class GlobalValueUtils {

    /** The user id. */
    public static String gUU = "";

    /** Package of the app being typed into. */
    public static String gApp = "";

    public static void initGolbalValue(Context context) {
        gUU = SimejiPreference.getUserId(context);
    }

    public static void initMode(Context context, String packageName) {
        gApp = packageName == null ? "" : packageName;
    }

    /** A network change; nothing in this tree reads the network state, so none is kept. */
    public static void initNet(Context context) {
    }
}

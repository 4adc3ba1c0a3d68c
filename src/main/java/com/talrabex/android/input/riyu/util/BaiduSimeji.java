package com.talrabex.android.input.riyu.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.android.util.NetworkUtil;

import java.util.Calendar;
import java.util.Locale;

/**
 * App-wide helpers: package version, the current input method, network access, and the usage
 * reports. The reports are the counters kept by UserLog; sending them goes through
 * UserLog.runSend, which holds the statistics server.
 */
public class BaiduSimeji {
    private static final String TAG = "BaiduSimeji";

    /** Version code for which the upgrade report was sent. */
    private static final String KEY_UPGRADE_UU = "key_upgrade_uu_versioncode";

    // Forced report ("UU") uploads of this process, sent with the heartbeat.
    private static int sUploadUuCount;
    private static int sUploadUuSuccessCount;
    private static int sUploadUuFailCount;
    private static int sUploadUuOtherExceptionCount;

    private static long sStartTime = -1;

    /**
     * True when this package's input method is the default one.
     */
    public static boolean isSimejiInputMethod(Context context) {
        String id = getCurrentInputMethod(context);
        if (id == null) {
            return false;
        }
        ComponentName cn = ComponentName.unflattenFromString(id);
        return cn != null && context.getPackageName().equals(cn.getPackageName());
    }

    /**
     * The default input method's id ("package/class"), or null.
     */
    public static String getCurrentInputMethod(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
    }

    /**
     * True when a network is connected.
     */
    public static boolean enableInternetAccess(Context context) {
        return context != null && NetworkUtil.isNetworkConnected(context);
    }

    public static String getOsLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * versionName of this package, or defaultValue.
     */
    public static String version(Context context, String defaultValue) {
        PackageInfo pi = packageInfo(context);
        return pi == null || pi.versionName == null ? defaultValue : pi.versionName;
    }

    /**
     * versionCode of this package, or -1.
     */
    public static int versionCode(Context context) {
        PackageInfo pi = packageInfo(context);
        return pi == null ? -1 : pi.versionCode;
    }

    /**
     * versionCode of this package as text, or defaultValue.
     */
    public static String versionCode(Context context, String defaultValue) {
        PackageInfo pi = packageInfo(context);
        return pi == null ? defaultValue : String.valueOf(pi.versionCode);
    }

    /**
     * Local time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String now() {
        return now("%d-%02d-%02d %02d:%02d:%02d");
    }

    /**
     * Local time formatted with six ints: year, month, day, hour, minute, second.
     */
    public static String now(String format) {
        Calendar c = Calendar.getInstance();
        return String.format(Locale.US, format, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND));
    }

    /**
     * Sends the day's usage report if it is due, off the calling thread.
     */
    public static void analytics(Context context) {
        sendUserLogInBackground(context);
    }

    /**
     * Sends the usage report now, on a new thread (first use in this process).
     */
    public static void analyticsThread(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadUu(context);
            }
        }).start();
    }

    /**
     * Starts timing the input method's life; stop() logs it.
     */
    public static void showTimer() {
        sStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * The input method ends: logs how long it ran since showTimer.
     */
    public static void stop() {
        if (sStartTime >= 0) {
            Logging.D(TAG, "alive ms: " + (SystemClock.elapsedRealtime() - sStartTime));
            sStartTime = -1;
        }
    }

    /**
     * Sends the usage report now, on the calling thread.
     */
    public static boolean sendUserLog(Context context) {
        return UserLog.runSend(context, true);
    }

    /**
     * Sends the usage report if the day's upload is due, on a new thread.
     */
    public static void sendUserLogInBackground(final Context context) {
        if (context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserLog.runSend(context, false);
            }
        }).start();
    }

    public static void sendUuInBackground(Context context, int countIndex, long delay) {
        sendUuInBackground(context, countIndex, delay, -1);
    }

    /**
     * After delay ms (none when not positive), adds one to the countIndex counter and sets the
     * uuIndex flag (each when not negative), then sends the report, on a new thread.
     */
    public static void sendUuInBackground(final Context context, final int countIndex, final long delay,
            final int uuIndex) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (delay > 0) {
                    SystemClock.sleep(delay);
                }
                if (countIndex >= 0) {
                    UserLog.addCount(countIndex);
                }
                if (uuIndex >= 0) {
                    UserLog.setUU(uuIndex);
                }
                uploadUu(context);
            }
        }).start();
    }

    /**
     * Sends the report once for each new version code (on the calling thread).
     */
    public static void sendUpgradeUU(Context context) {
        int code = versionCode(context);
        if (SimejiPreference.getIntPreference(context, KEY_UPGRADE_UU, -1) != code && uploadUu(context)) {
            SimejiPreference.save(context, KEY_UPGRADE_UU, code);
        }
    }

    /**
     * Sends the day's report if due (on the calling thread).
     */
    public static void access_row(Context context) {
        UserLog.runSend(context, false);
    }

    /**
     * Reports a change of input method (on the calling thread).
     */
    public static void uploadImeUU(Context context, String imeName) {
        Logging.D(TAG, "input method: " + imeName);
        uploadUu(context);
    }

    /**
     * A forced send of the report, counted for the heartbeat.
     */
    private static synchronized boolean uploadUu(Context context) {
        sUploadUuCount++;
        boolean ok;
        try {
            ok = UserLog.runSend(context, true);
        } catch (RuntimeException e) {
            sUploadUuOtherExceptionCount++;
            ok = false;
        }
        if (ok) {
            sUploadUuSuccessCount++;
        } else {
            sUploadUuFailCount++;
        }
        return ok;
    }

    public static int getUploadUuCount() {
        return sUploadUuCount;
    }

    public static int getUploadUuSuccessCount() {
        return sUploadUuSuccessCount;
    }

    public static int getUploadUuFailCount() {
        return sUploadUuFailCount;
    }

    // UserLog.runSend catches its network errors and returns false, so no failure reaches here
    // as a timeout, host, connect or I/O exception: those counts stay 0.
    public static int getUploadUuSocketTimeoutExceptionCount() {
        return 0;
    }

    public static int getUuUploadUnknownHostExceptionCount() {
        return 0;
    }

    public static int getUuUploadConnectExceptionCount() {
        return 0;
    }

    public static int getUploadUuIOExceptionCount() {
        return 0;
    }

    public static int getUploadUuOtherExceptionCount() {
        return sUploadUuOtherExceptionCount;
    }
}

/*
 * Keeps the mushroom flag in preferences in step with the app-recommendation and text-stamp
 * switches, and schedules when it expires. The update methods save a switch and, when the input
 * method service instance exists, call updateMushroomStatus. That method decides the new flag
 * through checkMushroomStatus, tells the service, and starts or stops a wake-up alarm. The alarm
 * broadcasts ACTION_REFRESH_MUSHROOM with MUSHROOM_STATUS false to ExternalSignalReceiver three
 * days later. The last PendingIntent is held in a static field so it can be cancelled.
 */
package com.talrabex.android.input.riyu.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talrabex.android.input.riyu.ExternalSignalReceiver;
import com.talrabex.android.input.riyu.OpenWnnSimeji;

public class RecommendationUtil {
    /**
     * Lives only as long as the process; stopMushroomTimer looks it up again when it is null.
     */
    private static PendingIntent sPendingIntent = null;
    public static final String ACTION_REFRESH_MUSHROOM = "com.baidu.input.action.refresh_mushroom";
    public static final String MUSHROOM_STATUS = "mushroom_status";
    public static void updateAppRecommendationFeature(Context context, boolean enableFeature) {
        SimejiPreference.setAppRecommendationFeature(context, enableFeature);
    }
    public static void updateAppRecommendationStatus(Context context, boolean enableStatus) {
        SimejiPreference.setAppRecommendation(context, enableStatus);
    }

    public static void updateTextstampFeature(Context context, boolean enableFeature) {
        SimejiPreference.save(context, "key_textstamp_feature", enableFeature);
        Logging.D("RecommendationUtil","updateTextstampFeature flag " + enableFeature);
        OpenWnnSimeji inputMethodService = OpenWnnSimeji.getInstance();
        if (inputMethodService != null) {
            // Passes true only when the feature is being enabled and the text-stamp switch is
            // already on. Otherwise false is passed, and checkMushroomStatus can still keep the
            // flag on through app recommendation.
            if (enableFeature && SimejiPreference.getBooleanPreference(context, "key_textstamp", false)) {
                updateMushroomStatus(true);
            } else {
                updateMushroomStatus(false);
            }
        }
    }

    public static void updateTextstampStatus(Context context, boolean enableStatus) {
        SimejiPreference.save(context, "key_textstamp", enableStatus);
        Logging.D("RecommendationUtil","updateTextstampStatus flag " + enableStatus);
        OpenWnnSimeji inputMethodService = OpenWnnSimeji.getInstance();
        if (inputMethodService != null) {
           updateMushroomStatus(enableStatus);
        }
    }

    /**
     * There are four cases, by value and the saved key_mushroom. A true value with flag true
     * always saves, refreshes and restarts the three-day alarm, even if the flag is already on. A
     * true value with flag false acts only if the flag was off. A false value turns the flag off
     * and stops the alarm only if it was on, and does nothing if it was already off. For example,
     * flag false, text stamp off, both app-recommendation settings on and the saved flag off give
     * value true, so the flag is turned on.
     */
    public static void updateMushroomStatus(boolean flag) {
        OpenWnnSimeji mInputMethodService = OpenWnnSimeji.getInstance();
        if (mInputMethodService != null) {
            boolean value = checkMushroomStatus(mInputMethodService, flag);
            boolean currValue = SimejiPreference.getBooleanPreference(mInputMethodService, "key_mushroom", false);
            if (value) {
                if (flag || !currValue) {
                    SimejiPreference.save(mInputMethodService, "key_mushroom", value);
                    Logging.D("RecommendationUtil","updateMushroomStatus value " + value);
                    mInputMethodService.refreshMushroomStatus(value);
                    startMushroomTimer(mInputMethodService);
                }
            } else if (currValue) {
                SimejiPreference.save(mInputMethodService, "key_mushroom", value);
                Logging.D("RecommendationUtil","updateMushroomStatus value " + value);
                mInputMethodService.refreshMushroomStatus(value);
                stopMushroomTimer(mInputMethodService);
            }
        }
    }
    /**
     * A true argument wins outright; a false one yields true only if both app-recommendation
     * settings or both text-stamp settings are on.
     */
    private static boolean checkMushroomStatus(Context context, boolean isReciverAction) {
        boolean value = isReciverAction;
        if (!isReciverAction) {
            boolean enableAppRecommendation = SimejiPreference.getAppRecommendationFeature(context) && SimejiPreference.getAppRecommendation(context);
            boolean enableTextstamp = SimejiPreference.getBooleanPreference(context, "key_textstamp_feature", false) && SimejiPreference.getBooleanPreference(context, "key_textstamp", false);
            // either app recommendation or textstamp being on enables the mushroom
            if (enableAppRecommendation || enableTextstamp) {
                value = true;
            }
        }
        Logging.D("RecommendationUtil","checkMushroomStatus value " + value);
        return value;
    }

    private static void startMushroomTimer(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (sPendingIntent != null) {
            alarmManager.cancel(sPendingIntent);
        }
        Intent intent = new Intent(context, ExternalSignalReceiver.class);
        intent.setAction(ACTION_REFRESH_MUSHROOM);
        // This extra is what the receiver gets; FLAG_UPDATE_CURRENT below writes it into an
        // existing matching PendingIntent.
        intent.putExtra(MUSHROOM_STATUS, false);
        sPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which is three days and still fits in an int
        // before it is widened to long in the addition.
        long triggerAtTime = 3 * 24 * 60 * 60 * 1000;
        // RTC_WAKEUP wakes the device at that wall-clock time; the cancel above has already
        // cleared the previous alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + triggerAtTime, sPendingIntent);
        Logging.D("RecommendationUtil","startMushroomTimer");
    }

    /**
     * Cancels through the stored sPendingIntent. When it is null, the matching PendingIntent is
     * looked up again from the same intent, and no alarm is cancelled if none exists.
     */
    private static void stopMushroomTimer(Context context) {
        if (sPendingIntent == null) {
            Intent intent = new Intent(context, ExternalSignalReceiver.class);
            intent.setAction(ACTION_REFRESH_MUSHROOM);
            // Extras are not part of PendingIntent matching, so this intent without
            // MUSHROOM_STATUS still finds the one created by startMushroomTimer.
            sPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        }
        if (sPendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sPendingIntent);
            sPendingIntent = null;
        }
        Logging.D("RecommendationUtil","stopMushroomTimer");
    }
}

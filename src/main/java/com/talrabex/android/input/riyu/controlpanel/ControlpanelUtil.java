package com.talrabex.android.input.riyu.controlpanel;

import android.content.SharedPreferences;

/**
 * Control panel settings.
 */
public class ControlpanelUtil {

    /** Set while a first-time user is being set up; the panel then starts on. */
    public static boolean mIsFirstUser = false;

    public static void savePreferenceValue(SharedPreferences pref, String key, boolean value) {
        pref.edit().putBoolean(key, value).commit();
    }
}

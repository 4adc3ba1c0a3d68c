/*
 * Records install-referral data in a private SharedPreferences file. A Play Store install-referrer
 * broadcast stores its referrer string. The static getters read it back, together with a
 * separately stored AppsFlyer referrer and a partner id, and each getter returns "organic" when
 * its key was never written. The receiver and the static helpers share only the preferences file
 * and its keys.
 */
package com.talrabex.android.input.riyu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class ReferrerReceiver extends BroadcastReceiver {
    private static String GLOBAL_CHANNEL_REFERRER_CHECKER = "af_tranid";
    private static String APPSFLYER_REFERRER_PREFIX = "appsflyer_";
    /**
     * Default returned by all three getters when their key is absent, and the only value
     * savePartnerId ever writes.
     */
    public static final String PARTNER_ID = "organic";

    private static final String PREFS_FILE_NAME = "ReferralParamsFile";
    private static final String PREF_KEY_REFERRER = "key_referrer";
    private static final String PREF_KEY_APPSFLYER_REFERRER = "key_appsflyer_referrer";
    private static final String PREF_KEY_PARTNER = "key_partner";

    @Override
    public void onReceive(Context context, Intent currIntent) {

        // If reading the extras fails for any reason, the broadcast is dropped silently before any
        // referrer handling.
        try {
            Bundle wrapper = currIntent.getExtras();
            if (wrapper != null) {
                // Forces the extras to unparcel, so a malformed bundle throws here
                wrapper.containsKey(null);
            }
        } catch (Exception ex) {
            return;
        }
        // Only the install-referrer action is handled; any other action stores nothing.
        if (currIntent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            String referrer = currIntent.getStringExtra("referrer");
            // A null or empty referrer leaves an earlier stored value in place, or leaves
            // getReferrer returning the default.
            if (referrer == null || referrer.length() == 0) {
                return;
            }
            storeReferrer(context, referrer);
            // The notification follows storing and only fires for this prefix: "mainabi_x" shows
            // it, "utm_source=x" does not.
            if(referrer.startsWith("mainabi_")) {

                NotificationProxyActivity.popupNotification(context, "YARUZE就活", "エントリーシートアドバイス集をダウンロード！", "http://campaign.example/docs/es_advise.pdf");
            }

        }
    }

    private static void storeReferrer(Context context, String referrer) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_KEY_REFERRER, referrer);
        // commit writes synchronously, so the value is on disk before onReceive returns.
        editor.commit();
    }

    public static String getReferrer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_KEY_REFERRER, PARTNER_ID);
    }

    public static void storeAppsFlyerReferrer(Context context, String referrer) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_KEY_APPSFLYER_REFERRER, referrer);
        editor.commit();
    }

    public static String getAppsFlyerReferrer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_KEY_APPSFLYER_REFERRER, PARTNER_ID);
    }

    /**
     * Writes only when the key is missing, so repeated calls never overwrite a partner id that is
     * already stored.
     */
    public static void savePartnerId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        if (!prefs.contains(PREF_KEY_PARTNER)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREF_KEY_PARTNER, PARTNER_ID);
            editor.commit();
        }
    }

    public static String getPartnerId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_KEY_PARTNER, PARTNER_ID);
    }
}

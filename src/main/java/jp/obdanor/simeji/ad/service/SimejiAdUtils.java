/*
 * Requests Facebook native ads and records UserLog counters for them. updateFbDataByPlaceId runs
 * the request path: it counts the request and checks that the Facebook app is installed, storing
 * the result in SimejiAdManager. It then passes the placement id through the SimejiAdQueue
 * in-flight mark and 10 second filter before loading a NativeAd. The callbacks of that NativeAd
 * clear the mark, run any click listener registered in SimejiAdManager and add counters. The other
 * methods check placement ids, log load errors, test for installed packages and match intents to
 * placement ids.
 */
package jp.obdanor.simeji.ad.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.UserLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * Simeji Ad Module: Util function
 *
 */
public class SimejiAdUtils {

    /**
     * True only for the six fixed placement ids; null, empty or any other text gives false.
     */
    public static boolean isPlaceId(String placId) {
        if (!TextUtils.isEmpty(placId) && ("YOUR_FB_PLACEMENT_ID_NORMAL".equals(placId) || "YOUR_FB_PLACEMENT_ID_GRAMMAR".equals(placId) || "YOUR_FB_PLACEMENT_ID_ENGLISH".equals(placId) || "YOUR_FB_PLACEMENT_ID_POPUP".equals(placId) || "YOUR_FB_PLACEMENT_ID_SEARCH".equals(placId) || "YOUR_FB_PLACEMENT_ID_CNC".equals(placId))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null error is ignored. Codes 1000, 1001 and 1002 add a general counter and, for the
     * search, normal, grammar and popup ids only, a per-placement counter. Codes 2000 and 2001 add
     * only a general counter, and any other code adds the unknown counter.
     */
    public static void logAdError(AdError aderr, String pmid) {
        if (aderr == null) {
            return;
        }
        Logging.D("AD", "Ad onError:(" + aderr.getErrorCode() + ")" + aderr.getErrorMessage());
        switch (aderr.getErrorCode()) {
            case 1000:
                UserLog.addCount(UserLog.INDEX_FAN_ERROR_NETWORK);
                if ("YOUR_FB_PLACEMENT_ID_SEARCH".equals(pmid)) {
                    UserLog.addCount(965);
                } else if ("YOUR_FB_PLACEMENT_ID_NORMAL".equals(pmid)) {
                    UserLog.addCount(971);
                } else if ("YOUR_FB_PLACEMENT_ID_GRAMMAR".equals(pmid)) {
                    UserLog.addCount(968);
                } else if ("YOUR_FB_PLACEMENT_ID_POPUP".equals(pmid)) {
                    UserLog.addCount(974);
                }
                break;
            case 1001:
                UserLog.addCount(UserLog.INDEX_FAN_ERROR_NOFILL);
                if ("YOUR_FB_PLACEMENT_ID_SEARCH".equals(pmid)) {
                    UserLog.addCount(966);
                } else if ("YOUR_FB_PLACEMENT_ID_NORMAL".equals(pmid)) {
                    UserLog.addCount(972);
                } else if ("YOUR_FB_PLACEMENT_ID_GRAMMAR".equals(pmid)) {
                    UserLog.addCount(969);
                } else if ("YOUR_FB_PLACEMENT_ID_POPUP".equals(pmid)) {
                    UserLog.addCount(975);
                }
                break;
            case 1002:
                UserLog.addCount(UserLog.INDEX_FAN_ERROR_TOO_FREQUENTLY);
                if ("YOUR_FB_PLACEMENT_ID_SEARCH".equals(pmid)) {
                    UserLog.addCount(967);
                } else if ("YOUR_FB_PLACEMENT_ID_NORMAL".equals(pmid)) {
                    UserLog.addCount(973);
                } else if ("YOUR_FB_PLACEMENT_ID_GRAMMAR".equals(pmid)) {
                    UserLog.addCount(970);
                } else if ("YOUR_FB_PLACEMENT_ID_POPUP".equals(pmid)) {
                    UserLog.addCount(976);
                }
                break;
            case 2000:
                UserLog.addCount(UserLog.INDEX_FAN_ERROR_SERVER);
                break;
            case 2001:
                UserLog.addCount(UserLog.INDEX_FAN_ERROR_INTERNAL);
                break;
            default:
                UserLog.addCount(UserLog.INDEX_FAN_ERROR_UNKNOW);
                break;
        }
    }

    /**
     * Synchronized on the class, so concurrent requests pass the queue checks one at a time,
     * though the listener callbacks run later outside this lock. isTopAD is only logged.
     */
    public synchronized static void updateFbDataByPlaceId(Context ctx, final String placeId, final boolean isTopAD) {
        Logging.D("AD", "updateFbDataByPlaceId isForceUpdate:" + isTopAD);
        UserLog.addCount(UserLog.INDEX_ALL_FB_REQ);

        if (!isInstall(ctx, FB_PACKAGE_NAME)) {//no install FB
            SimejiAdManager.getInstance().setHasInstalledFB(false);
            return;
        }

        SimejiAdManager.getInstance().setHasInstalledFB(true);

        UserLog.addCount(UserLog.INDEX_FB_INSTALLED);

        // addQueue runs first, so an id whose load is still in flight is refused without touching
        // the 10 second timer.
        if (!SimejiAdQueue.getInstance().addQueue(placeId)) {
            Logging.D("AD", "addQueue false, placeId=" + placeId);
            return;
        }

        Logging.D("AD", "addQueue true, placeId=" + placeId);
        // A passing check also records the request time. On failure the mark that addQueue just
        // added is removed; without that removal the id would stay blocked for 30 minutes.
        if (!SimejiAdQueue.getInstance().requestTimeFilter(placeId)) {
            Logging.D("AD", "requestTimeFilter false, placeId=" + placeId);
            SimejiAdQueue.getInstance().removeQueue(placeId);
            return;
        }

        final NativeAd ad = new NativeAd(ctx, placeId);
        AdListener listener = new AdListener() {
            @Override
            public void onError(Ad reAd, AdError aderr) {
                // Comparing by identity with this request's ad means only events for this NativeAd
                // instance are handled.
                if (reAd == ad) {
                    Logging.D("AD", "Ad onError.");
                    // Clearing the mark on error lets a later call for this id load again once its
                    // 10 second window has passed.
                    SimejiAdQueue.getInstance().removeQueue(placeId);
                    logAdError(aderr, placeId);
                }
            }

            @Override
            public void onAdLoaded(Ad reAd) {
                if (reAd == ad) {
                    Logging.D("AD", "Ad onAdLoaded.");
                    SimejiAdQueue.getInstance().removeQueue(placeId);

                    if (placeId.equals("YOUR_FB_PLACEMENT_ID_NORMAL")) {
                        UserLog.addCount(844);
                    } else if (placeId.equals("YOUR_FB_PLACEMENT_ID_GRAMMAR")) {
                        UserLog.addCount(840);
                    } else if (placeId.equals("YOUR_FB_PLACEMENT_ID_ENGLISH")) {
                        UserLog.addCount(848);
                    } else if (placeId.equals("YOUR_FB_PLACEMENT_ID_POPUP")) {
                        UserLog.addCount(957);
                    }

                }
            }

            @Override
            public void onAdClicked(Ad reAd) {
                if (reAd == ad) {
                    // The registered listener is called with a null view, so it must not rely on
                    // its argument.
                    View.OnClickListener listener = SimejiAdManager.getInstance().getOnClickListener(placeId);
                    if (listener != null) {
                        listener.onClick(null);
                    }
                    if (placeId.equals("YOUR_FB_PLACEMENT_ID_NORMAL")) {
                        UserLog.addCount(846);
                    } else if (placeId.equals("YOUR_FB_PLACEMENT_ID_GRAMMAR")) {
                        UserLog.addCount(842);
                    } else if (placeId.equals("YOUR_FB_PLACEMENT_ID_ENGLISH")) {
                        UserLog.addCount(850);
                    } else if (placeId.equals("YOUR_FB_PLACEMENT_ID_POPUP")) {
                        UserLog.addCount(960);
                    }
                }
            }
        };
        ad.setAdListener(listener);

        // Failures of loadAd, including Errors, are caught so that the in-flight mark is cleared
        // and the request counter below is skipped.
        try {
            ad.loadAd();
        } catch (Exception ex) {
            SimejiAdQueue.getInstance().removeQueue(placeId);
            return;
        } catch (Error ex) {
            SimejiAdQueue.getInstance().removeQueue(placeId);
            return;
        }

        // Counted only after loadAd returned without throwing; the english id has a counter here
        // but none in logAdError.
        if (placeId.equals("YOUR_FB_PLACEMENT_ID_NORMAL")) {
            UserLog.addCount(843);
        } else if (placeId.equals("YOUR_FB_PLACEMENT_ID_GRAMMAR")) {
            UserLog.addCount(839);
        } else if (placeId.equals("YOUR_FB_PLACEMENT_ID_ENGLISH")) {
            UserLog.addCount(847);
        } else if (placeId.equals("YOUR_FB_PLACEMENT_ID_POPUP")) {
            UserLog.addCount(956);
        }

    }

    public static final String FB_PACKAGE_NAME = "com.facebook.katana";

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which leaves packageInfo
     * null and gives false; an empty name gives false without a lookup.
     */
    public static boolean isInstall(Context context, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = null;

            try {
                packageInfo = pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (packageInfo != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the intent's fb_place_id extra with placId; a missing extra gives false, as do a
     * null intent and an empty id.
     */
    public static boolean checkIntentByPlaceId(Intent it, String placId) {
        if (it == null || TextUtils.isEmpty(placId)) {
            return false;
        }
        String iplacId = it.getStringExtra("fb_place_id");
        return placId.equals(iplacId);
    }

}

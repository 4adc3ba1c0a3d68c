/*
 * Maps the five placement ids to Facebook placement strings and turns each ad event into usage
 * counters. Each log method writes a debug line, then bumps the counter for AA, panel, setting or
 * search; toolbox and unknown ids get only the debug line. errorLog instead counts by SDK error
 * code, adding a per-placement counter for network, no-fill and too-frequent errors.
 */
package jp.obdanor.simeji.ad.mobula;

import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.UserLog;
import com.facebook.ads.AdError;

public class MobulaUtils {

    /**
     * All ids are above 10000, the floor MobulaAdProvider.filter requires.
     */
    public static final int MID_SEARCH = 10095;
    public static final int MID_PANNEL = 10096;
    public static final int MID_AA = 10097;
    public static final int MID_SETTING = 10098;
    public static final int MID_TOOLBOX = 10099;

    /**
     * Switch preference keys, for example sak_10096 for the panel; only these three placements
     * have one here.
     */
    public static final String SW_KEY_PANNEL = "sak_" + MID_PANNEL;
    public static final String SW_KEY_AA = "sak_" + MID_AA;
    public static final String SW_KEY_SETTING = "sak_" + MID_SETTING;

    /**
     * JSON array pairing each id, written as a string, with a one-element fbids list, for example
     * {"pid":"10095","fbids":["FB_PLACEMENT_ID_SEARCH"]}; it repeats the getFacebookId mapping.
     */
    public static final String KEY_JSON = "[" + "{\"pid\":\"" + MID_SEARCH + "\",\"fbids\":[\"FB_PLACEMENT_ID_SEARCH\"]},"
            + "{\"pid\":\"" + MID_PANNEL + "\",\"fbids\":[\"FB_PLACEMENT_ID_PANNEL\"]},"
            + "{\"pid\":\"" + MID_AA + "\",\"fbids\":[\"FB_PLACEMENT_ID_AA\"]},"
            + "{\"pid\":\"" + MID_SETTING + "\",\"fbids\":[\"FB_PLACEMENT_ID_SETTING\"]},"
            + "{\"pid\":\"" + MID_TOOLBOX + "\",\"fbids\":[\"FB_PLACEMENT_ID_TOOLBOX\"]}]";

    /**
     * 按广告位返回对应的fbid
     * */
    public static String getFacebookId(int adMid) {
        // Any id not listed below returns this initial value unchanged.
        String id = "";
        switch (adMid) {
            case MID_SEARCH:
                id = "FB_PLACEMENT_ID_SEARCH";
                break;
            case MID_PANNEL:
                id = "FB_PLACEMENT_ID_PANNEL";
                break;
            case MID_AA:
                id = "FB_PLACEMENT_ID_AA";
                break;
            case MID_SETTING:
                id = "FB_PLACEMENT_ID_SETTING";
                break;
            case MID_TOOLBOX:
                id = "FB_PLACEMENT_ID_TOOLBOX";
                break;
        }
        return id;
    }

    public static void requestLog(int adMid) {
        Logging.D("AD", "Ad requestLog:" + adMid);
        // Toolbox and unknown ids match no branch and reach only the debug output.
        if (adMid == MID_AA) {
            UserLog.addCount(UserLog.INDEX_MAIN_ADSERVICE_FB_AA_REQUEST);
        } else if (adMid == MID_PANNEL) {
            UserLog.addCount(UserLog.INDEX_MAIN_ADSERVICE_FB_SLIDE_REQUEST);
        } else if (adMid == MID_SETTING) {
            UserLog.addCount(UserLog.INDEX_MAIN_ADSERVICE_FB_SETTING_REQUEST);
        } else if (adMid == MobulaUtils.MID_SEARCH) {
            UserLog.addCount(UserLog.INDEX_AD_SEARCH_REQUEST);
        }
    }

    /**
     * Called from the load listener on success; same branching as requestLog.
     */
    public static void fillLog(int adMid) {
        Logging.D("AD", "Ad fillLog:" + adMid);
        if (adMid == MID_AA) {
            UserLog.addCount(UserLog.INDEX_MAIN_ADSERVICE_FB_AA_FILLED);
        } else if (adMid == MID_PANNEL) {
            UserLog.addCount(UserLog.INDEX_MAIN_ADSERVICE_FB_SLIDE_FILLED);
        } else if (adMid == MID_SETTING) {
            UserLog.addCount(UserLog.INDEX_MAIN_ADSERVICE_FB_SETTING_FILLED);
        } else if (adMid == MobulaUtils.MID_SEARCH) {
            UserLog.addCount(UserLog.INDEX_AD_SEARCH_FILLED);
        }
    }

    /**
     * Called by showAd on every bind, with the same branching.
     */
    public static void showLog(int adMid) {
        Logging.D("AD", "Ad showLog:" + adMid);
        if (adMid == MID_AA) {
            UserLog.addCount(UserLog.INDEX_MAIN_ADSERVICE_FB_AA_SHOW);
        } else if (adMid == MID_PANNEL) {
            UserLog.addCount(UserLog.INDEX_MAIN_ADSERVICE_FB_SLIDE_SHOW);
        } else if (adMid == MID_SETTING) {
            UserLog.addCount(UserLog.INDEX_MAIN_ADSERVICE_FB_SETTING_SHOW);
        } else if (adMid == MobulaUtils.MID_SEARCH) {
            UserLog.addCount(UserLog.INDEX_AD_SEARCH_SHOW);
        }
    }

    /**
     * Called from the listener's click callback, after any registered click event.
     */
    public static void clickLog(int adMid) {
        Logging.D("AD", "Ad clickLog:" + adMid);
        if (adMid == MID_AA) {
            UserLog.addCount(UserLog.INDEX_MAIN_ADSERVICE_FB_AA_CLICK);
        } else if (adMid == MID_PANNEL) {
            UserLog.addCount(UserLog.INDEX_MAIN_ADSERVICE_FB_SLIDE_CLICK);
        } else if (adMid == MID_SETTING) {
            UserLog.addCount(UserLog.INDEX_MAIN_ADSERVICE_FB_SETTING_CLICK);
        } else if (adMid == MobulaUtils.MID_SEARCH) {
            UserLog.addCount(UserLog.INDEX_AD_SEARCH_CLICK);
        }
    }

    public static void errorLog(int adMid, AdError error) {
        // A null error is dropped without even a debug line.
        if (error != null) {
            Logging.D("AD", "Ad onError:(" + error.getErrorCode() + ")" + error.getErrorMessage());
            // Codes follow the counter names: 1000 network, 1001 no fill, 1002 too frequent, 2000
            // server, 2001 internal. For example, 1001 on the AA placement bumps both the general
            // no-fill counter and the AA one.
            switch (error.getErrorCode()) {
                case 2000:
                    UserLog.addCount(UserLog.INDEX_FAN_ERROR_SERVER);
                    break;
                case 2001:
                    UserLog.addCount(UserLog.INDEX_FAN_ERROR_INTERNAL);
                    break;
                case 1000:
                    UserLog.addCount(UserLog.INDEX_FAN_ERROR_NETWORK);
                    // Setting gets no per-placement network counter, only the general one; the
                    // same holds for the two cases below.
                    if (adMid == MID_AA) {
                        UserLog.addCount(UserLog.INDEX_AD_ERR_NETWORK_AA);
                    } else if (adMid == MID_PANNEL) {
                        UserLog.addCount(UserLog.INDEX_AD_ERR_NETWORK_PNL);
                    } else if (adMid == MobulaUtils.MID_SEARCH) {
                        UserLog.addCount(UserLog.INDEX_AD_ERR_NETWORK_SEARCH);
                    }
                    break;
                case 1001:
                    UserLog.addCount(UserLog.INDEX_FAN_ERROR_NOFILL);
                    if (adMid == MID_AA) {
                        UserLog.addCount(UserLog.INDEX_AD_ERR_NOFILL_AA);
                    } else if (adMid == MID_PANNEL) {
                        UserLog.addCount(UserLog.INDEX_AD_ERR_NOFILL_PNL);
                    } else if (adMid == MobulaUtils.MID_SEARCH) {
                        UserLog.addCount(UserLog.INDEX_AD_ERR_NOFILL_SEARCH);
                    }
                    break;
                case 1002:
                    UserLog.addCount(UserLog.INDEX_FAN_ERROR_TOO_FREQUENTLY);
                    if (adMid == MID_AA) {
                        UserLog.addCount(UserLog.INDEX_AD_ERR_TOOFREQUENTLY_AA);
                    } else if (adMid == MID_PANNEL) {
                        UserLog.addCount(UserLog.INDEX_AD_ERR_TOOFREQUENTLY_PNL);
                    } else if (adMid == MobulaUtils.MID_SEARCH) {
                        UserLog.addCount(UserLog.INDEX_AD_ERR_TOOFREQUENTLY_SEARCH);
                    }
                    break;
                // Any other code lands in the unknown counter, with no per-placement count.
                default:
                    UserLog.addCount(UserLog.INDEX_FAN_ERROR_UNKNOW);
                    break;
            }
        }
    }

}

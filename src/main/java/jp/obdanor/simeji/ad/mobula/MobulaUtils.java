package jp.obdanor.simeji.ad.mobula;

import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.UserLog;
import com.facebook.ads.AdError;

public class MobulaUtils {

    /**
     * All ids are above 10000, the minimum that filter accepts.
     */
    public static final int MID_SEARCH = 10095;
    public static final int MID_PANNEL = 10096;
    public static final int MID_AA = 10097;
    public static final int MID_SETTING = 10098;
    public static final int MID_TOOLBOX = 10099;

    /**
     * Preference keys for the per-slot switches, for example "sak_10096".
     */
    public static final String SW_KEY_PANNEL = "sak_" + MID_PANNEL;
    public static final String SW_KEY_AA = "sak_" + MID_AA;
    public static final String SW_KEY_SETTING = "sak_" + MID_SETTING;

    /**
     * Maps each slot id to its placement ids. Keep it in step with getFacebookId.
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
        // Ids without a case return this initial value.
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

    /**
     * Counts requests per slot. The toolbox slot is not counted, here or in the other log methods
     * below.
     */
    public static void requestLog(int adMid) {
        Logging.D("AD", "Ad requestLog:" + adMid);
        if (adMid == MID_AA) {
            UserLog.addCount(843);
        } else if (adMid == MID_PANNEL) {
            UserLog.addCount(839);
        } else if (adMid == MID_SETTING) {
            UserLog.addCount(847);
        } else if (adMid == MobulaUtils.MID_SEARCH) {
            UserLog.addCount(956);
        }
    }

    public static void fillLog(int adMid) {
        Logging.D("AD", "Ad fillLog:" + adMid);
        if (adMid == MID_AA) {
            UserLog.addCount(844);
        } else if (adMid == MID_PANNEL) {
            UserLog.addCount(840);
        } else if (adMid == MID_SETTING) {
            UserLog.addCount(848);
        } else if (adMid == MobulaUtils.MID_SEARCH) {
            UserLog.addCount(957);
        }
    }

    public static void showLog(int adMid) {
        Logging.D("AD", "Ad showLog:" + adMid);
        if (adMid == MID_AA) {
            UserLog.addCount(845);
        } else if (adMid == MID_PANNEL) {
            UserLog.addCount(841);
        } else if (adMid == MID_SETTING) {
            UserLog.addCount(849);
        } else if (adMid == MobulaUtils.MID_SEARCH) {
            UserLog.addCount(958);
        }
    }

    public static void clickLog(int adMid) {
        Logging.D("AD", "Ad clickLog:" + adMid);
        if (adMid == MID_AA) {
            UserLog.addCount(846);
        } else if (adMid == MID_PANNEL) {
            UserLog.addCount(842);
        } else if (adMid == MID_SETTING) {
            UserLog.addCount(850);
        } else if (adMid == MobulaUtils.MID_SEARCH) {
            UserLog.addCount(960);
        }
    }

    /**
     * A null error logs nothing. Every error is counted once by its code. The codes 1000 to 1002
     * are also counted per slot, but only for AA, panel and search.
     */
    public static void errorLog(int adMid, AdError error) {
        if (error != null) {
            Logging.D("AD", "Ad onError:(" + error.getErrorCode() + ")" + error.getErrorMessage());
            switch (error.getErrorCode()) {
                case 2000:
                    UserLog.addCount(860);
                    break;
                case 2001:
                    UserLog.addCount(858);
                    break;
                case 1000:
                    UserLog.addCount(859);
                    if (adMid == MID_AA) {
                        UserLog.addCount(971);
                    } else if (adMid == MID_PANNEL) {
                        UserLog.addCount(968);
                    } else if (adMid == MobulaUtils.MID_SEARCH) {
                        UserLog.addCount(974);
                    }
                    break;
                case 1001:
                    UserLog.addCount(856);
                    if (adMid == MID_AA) {
                        UserLog.addCount(972);
                    } else if (adMid == MID_PANNEL) {
                        UserLog.addCount(969);
                    } else if (adMid == MobulaUtils.MID_SEARCH) {
                        UserLog.addCount(975);
                    }
                    break;
                case 1002:
                    UserLog.addCount(857);
                    if (adMid == MID_AA) {
                        UserLog.addCount(973);
                    } else if (adMid == MID_PANNEL) {
                        UserLog.addCount(970);
                    } else if (adMid == MobulaUtils.MID_SEARCH) {
                        UserLog.addCount(976);
                    }
                    break;
                default:
                    UserLog.addCount(861);
                    break;
            }
        }
    }

}

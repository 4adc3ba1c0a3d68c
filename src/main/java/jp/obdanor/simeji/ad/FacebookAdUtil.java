/*
 * Constant strings for Facebook ad slots. They hold placement ids per screen in two groups, named
 * PLACEMENT_ID_ and PMID_, keys for switching each placement from the cloud, and preference keys
 * for first visits to skin screens. The class has no logic.
 */
package jp.obdanor.simeji.ad;

public class FacebookAdUtil {

    public static final String PLACEMENT_ID_PANELITEM = "YOUR_FB_PLACEMENT_ID_PANELITEM";
    public static final String PLACEMENT_ID_TOOLBOX = "YOUR_FB_PLACEMENT_ID_TOOLBOX";
    public static final String PLACEMENT_ID_CONTROLPANEL = "YOUR_FB_PLACEMENT_ID_CONTROLPANEL";

    public static final String PMID_PANNEL = "YOUR_FB_PLACEMENT_ID_PANNEL";
    public static final String PMID_SEARCH = "YOUR_FB_PLACEMENT_ID_SEARCH";
    public static final String PMID_AA = "YOUR_FB_PLACEMENT_ID_AA";
    public static final String PMID_SETTING = "YOUR_FB_PLACEMENT_ID_PM_SETTING";

    public static final String PLACEMENT_ID_SHARE = "YOUR_FB_PLACEMENT_ID_SHARE";
    public static final String PLACEMENT_ID_SETTING = "YOUR_FB_PLACEMENT_ID_SETTING";
    public static final String PLACEMENT_ID_SKIN_HOME = "YOUR_FB_PLACEMENT_ID_SKIN_HOME";
    public static final String PLACEMENT_ID_SKIN_HEAD = "YOUR_FB_PLACEMENT_ID_SKIN_HEAD";
    public static final String PLACEMENT_ID_SKIN_CHILD = "YOUR_FB_PLACEMENT_ID_SKIN_CHILD";
    public static final String PLACEMENT_ID_AA_HISTORY = "YOUR_FB_PLACEMENT_ID_AA_HISTORY";
    public static final String PLACEMENT_ID_KAOMOJI = "YOUR_FB_PLACEMENT_ID_KAOMOJI";
    public static final String PLACEMENT_ID_EMOJI = "YOUR_FB_PLACEMENT_ID_EMOJI";
    public static final String PLACEMENT_ID_AA_LOVE = "YOUR_FB_PLACEMENT_ID_AA_LOVE";

    /**
     * Key string for a skin gallery count.
     */
    public static final String SKIN_GALLEY_NUM = "skin_galley_num";

    /**
     * This ends in an underscore, unlike the suffixes below; joined with CLOUD_FB_AD_SHARE it
     * gives cloud_fb_ad_switch_share.
     */
    public static final String CLOUD_FB_AD_SWITCH = "cloud_fb_ad_switch_";
    public static final String CLOUD_FB_AD_SHARE = "share";
    public static final String CLOUD_FB_AD_SETTING = "setting";
    public static final String CLOUD_FB_AD_SKIN_HOME = "skin_home"; //本皮肤
    public static final String CLOUD_FB_AD_SKIN_HEAD = "skin_head"; //皮肤的header
    public static final String CLOUD_FB_AD_SKIN_CHILD = "skin_child"; //皮肤的child
    public static final String CLOUD_FB_AD_AA_HISTORY = "aa_history";
    public static final String CLOUD_FB_AD_SYMBOL_EMOJI = "symbol_emoji";
    public static final String CLOUD_FB_AD_SYMBOL_KAOMOJI = "symbol_kaomoji";
    public static final String CLOUD_FB_AD_PANELITEM = "panel_item";
    public static final String CLOUD_FB_AD_CONTROLPANEL = "controlpanel";

    public static final String KEY_FIRST_INTO_SKIN_HEAD = "key_first_into_skin_head"; //first into skin header
    public static final String KEY_FIRST_INTO_SKIN_SHARE = "key_first_into_skin_share"; //first into skin share
    public static final String KEY_FIRST_INTO_SKIN_CHILD = "key_first_into_skin_child"; //first into skin child
    public static final String KEY_FIRST_INTO_SKIN = "key_first_into_skin"; //first into skin

}

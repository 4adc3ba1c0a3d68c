/*
 * Holds the string keys under which keyboard and app settings are stored, along with a few default
 * values, option strings, a table of flick-key drawable ids and two lists of keyboard ids. There
 * are no methods: other code reads these constants, and the key strings, not the constant names,
 * decide which stored entry is read or written. Several constants in different groups hold the
 * same string, and each such pair reads and writes one shared entry.
 */
package jp.obdanor.simeji.newsetting;

import com.talrabex.android.input.riyu.R;

public class PreferenceUtil {
    //Control Panel Preference
    public static final String KEY_CONTROL_PANEL = "control_panel_kbd";
    /**
     * A boolean default, so it only fits a setting that is read as a boolean; being true, the
     * entry counts as on until a false is stored.
     */
    public static final boolean CONTROL_PANEL_DEFAULT_VALUE = true;
    public static final String KEY_CURSOR_KBD = "cursor_kbd";

    //SinglelineInputView, MultilineInputView
    public static final String KEY_FLICK_ONLY_INPUT = "flick_only";
    /**
     * Holds the same string as FLICK_TOGGLE_INPUT further down, so both names reach one stored
     * entry.
     */
    public static final String KEY_TOGGLE_INPUT = "flick_toggle";
    public static final String KEY_SINGLE_CANDDATES_LINE = "single_candidates_line";
    public static final String KEY_POPUP_NOTIFICATION = "popup_notification";
    /**
     * KEY_SIMPLE_KEYTOP and KEY_SIMPLE_KEYTOP_EN hold the same strings as FLICK_SIMPLE_KEYTOP and
     * ENFLICK_SIMPLE_KEYTOP below, and KEY_TOGGLE_SIMPLE_KEYTOP holds the same string as
     * TOGGLE_SIMPLE_KEYTOP.
     */
    public static final String KEY_SIMPLE_KEYTOP = "flick_simple_keytop";
    public static final String KEY_SIMPLE_KEYTOP_EN = "flick_simple_keytop_en";
    public static final String KEY_TOGGLE_SIMPLE_KEYTOP = "toggle_simple_keytop";
    public static final String KEY_POPUP_PREVIEW = "popup_preview";
    public static final String KEY_AUTO_SPACE = "auto_space";
    public static final String KEY_AUTO_CAPS = "auto_caps";
    public static final String KEY_VIBRATION = "key_vibration";
    public static final String KEY_HALF_SPACE = "halfspace_key";
    public static final String KEY_CANDAITE_HOT_NEWS_IN = "key_candidate_hot_news_in";
    /**
     * Same strings as FLICK_SHOW and ENFLICK_SHOW below.
     */
    public static final String KEY_SHOW_FLICK = "show_flick";
    public static final String KEY_SHOW_FLICK_EN = "show_flick_en";
    public static final String KEY_SERVER_INPUT_EGGS = "key_server_input_eggs";
    public static final String KEY_CANDIDATE_HOT_NEWS_ANIMATION_TIMES = "key_candidate_hot_news_animation_times";
    public static final String KEY_CANDIDATE_HOT_NEWS_SHOW_ANIMATION = "key_candidate_hot_news_show_animation";
    public static final String KEY_START_INPUT_VIEW = "key_start_input_view";

    //Keyboard Preference
    public static final String KEY_FLICK_PREF_COLOR_INDEX = "flick_pref_color_index";
    public static final String KEY_FLICK_PREF_COLOR_INDEX_EN = "flick_pref_color_index_en";
    public static final String KEY_FLICK_PREV_PREF_COLOR_INDEX = "flick_prev_pref_color_index";
    public static final String KEY_FLICK_PREV_PREF_COLOR_INDEX_EN = "flick_prev_pref_color_index_en";
    /**
     * KEY_POPUP_FLICK, KEY_POPUP_ALL_FLICKS and their _EN forms hold the same strings as
     * FLICK_POPUP, FLICK_POPUP_ALL, ENFLICK_POPUP and ENFLICK_POPUP_ALL below.
     */
    public static final String KEY_POPUP_FLICK = "popup_flicks";
    public static final String KEY_POPUP_FLICK_EN = "popup_flicks_en";
    public static final String KEY_POPUP_ALL_FLICKS = "popup_all_flicks";
    public static final String KEY_POPUP_ALL_FLICKS_EN = "popup_all_flicks_en";
    /**
     * Same strings as FLICK_RANGE and ENFLICK_RANGE below.
     */
    public static final String KEY_FLICK_RANGE = "flick_range";
    public static final String KEY_FLICK_RANGE_EN = "flick_range_en";
    /**
     * Same strings as TOGGLE_DURATION and ENTOGGLE_DURATION below.
     */
    public static final String KEY_TOGGLE_DURATION = "toggle_duration";
    public static final String KEY_TOGGLE_EN_DURATION = "toggle_en_duration";
    /**
     * The _LAND forms are separate keys, so a value stored under one is never seen through the
     * other.
     */
    public static final String KEY_KEYBOARD_STYLE_JA = "keyboard_ja_style";
    public static final String KEY_KEYBOARD_STYLE_JA_LAND = "keyboard_ja_style_land";
    public static final String KEY_KEYBOARD_STYLE_EN = "keyboard_en_style";
    public static final String KEY_KEYBOARD_STYLE_EN_LAND = "keyboard_en_style_land";

    //The various of Preference Key
    public static final String FLICK_SHOW = "show_flick";
    public static final String ENFLICK_SHOW = "show_flick_en";
    public static final String FLICK_RANGE = "flick_range";
    /**
     * This string and FLICK_PREF_COLOR's are distinct from the flick_pref_color_index keys, so
     * they hold separate entries.
     */
    public static final String ENFLICK_PREF_COLOR_EN = "flick_pref_color_en";
    public static final String FLICK_SIMPLE_KEYTOP = "flick_simple_keytop";
    public static final String ENFLICK_SIMPLE_KEYTOP = "flick_simple_keytop_en";
    public static final String FLICK_PREF_COLOR = "flick_pref_color";
    public static final String TOGGLE_SIMPLE_KEYTOP = "toggle_simple_keytop";
    public static final String FLICK_KEY_LEFT = "flick_key_left";
    public static final String FLICK_KEY_TOP = "flick_key_top";
    public static final String FLICK_KEY_RIGHT = "flick_key_right";
    /**
     * The constant name and its string spell the last direction differently; lookups go by the
     * string, so code should use this constant rather than retype the text.
     */
    public static final String FLICK_KEY_BUTTOM = "flick_key_bottom";
    public static final String FLICK_POPUP_ALL = "popup_all_flicks";
    public static final String FLICK_POPUP = "popup_flicks";
    public static final String ENFLICK_POPUP_ALL = "popup_all_flicks_en";
    public static final String ENFLICK_POPUP = "popup_flicks_en";
    public static final String BELL_SWITCH_KEYTOP = "bell_switch_keytop";
    public static final String BELL_SIMPLE_KEYTOP = "bell_simple_keytop";
    /**
     * No KEY_ constant holds this string; it is FLICK_TOGGLE_INPUT's string with _en appended.
     */
    public static final String ENFLICK_TOGGLE_INPUT = "flick_toggle_en";
    public static final String FLICK_TOGGLE_INPUT = "flick_toggle";
    public static final String ENTOGGLE_DURATION = "toggle_en_duration";
    public static final String TOGGLE_DURATION = "toggle_duration";
    public static final String ENFLICK_RANGE = "flick_range_en";

    /**
     * Same strings as BELL_SWITCH_KEYTOP and BELL_SIMPLE_KEYTOP just above.
     */
    public static final String KEY_BELL_SWITCH_KEYTOP = "bell_switch_keytop";
    public static final String KEY_BELL_SIMPLE_KEYTOP = "bell_simple_keytop";

    /**
     * Ten rows of four drawable ids each, with every row using the _b, _l, _r and _t variants in
     * that order. Valid row indexes run from 0 to 9 and column indexes from 0 to 3; any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    public static final int[][] sColors = new int[][]{
            {R.drawable.flick_key_warm_b, R.drawable.flick_key_warm_l, R.drawable.flick_key_warm_r, R.drawable.flick_key_warm_t},// 預設顏色
            {R.drawable.flick_key_girl_b, R.drawable.flick_key_girl_l, R.drawable.flick_key_girl_r, R.drawable.flick_key_girl_t},// 少女顏色
            {R.drawable.flick_key_pink_b, R.drawable.flick_key_pink_l, R.drawable.flick_key_pink_r, R.drawable.flick_key_pink_t},// 淺粉顏色
            {R.drawable.flick_key_luxury_b, R.drawable.flick_key_luxury_l, R.drawable.flick_key_luxury_r, R.drawable.flick_key_luxury_t},// 奢侈顏色
            {R.drawable.flick_key_boy_b, R.drawable.flick_key_boy_l, R.drawable.flick_key_boy_r, R.drawable.flick_key_boy_t},// 活力顏色
            {R.drawable.flick_key_blue_b, R.drawable.flick_key_blue_l, R.drawable.flick_key_blue_r, R.drawable.flick_key_blue_t},// 天藍顏色
            {R.drawable.flick_key_trad_b, R.drawable.flick_key_trad_l, R.drawable.flick_key_trad_r, R.drawable.flick_key_trad_t},// 復古顏色
            {R.drawable.flick_key_sexy_b, R.drawable.flick_key_sexy_l, R.drawable.flick_key_sexy_r, R.drawable.flick_key_sexy_t},// 性感顏色
            {R.drawable.flick_key_gray_b, R.drawable.flick_key_gray_l, R.drawable.flick_key_gray_r, R.drawable.flick_key_gray_t},// 都會顏色
            {R.drawable.flick_key_black_b, R.drawable.flick_key_black_l, R.drawable.flick_key_black_r, R.drawable.flick_key_black_t}// 黑色顏色
    };


    // Control Panel Preference Key
    public static final String KEY_CONTROL_QUICK_SETTING_BADGE = "KEY_CONTROL_QUICK_SETTING_BADGE";

    //generic key
    public static final String KEY_KATAKANA_KEY = "katakana_key";//片假名键
    public static final String KEY_RIGHTKEYPREDICT = "key_right_key_pick_status";//选取候选触发键
    /**
     * KEY_SOUND, KEY_SOUND_NEW and KEY_SOUND_ITEM are three separate entries even though their
     * trailing comments match.
     */
    public static final String KEY_SOUND = "key_sound";//按键声音
    public static final String KEY_SOUND_NEW = "key_sound_new";//按键声音
    public static final String KEY_SOUND_ITEM = "key_sound_item";//按键声音
    /**
     * These four hold the strings simple, off, system and typewriter. The names don't always match
     * the text (SOUND_TICK holds typewriter), so compare against the constants.
     */
    public static final String SOUND_DEFAULT = "simple";
    public static final String SOUND_OFF = "off";
    public static final String SOUND_SYSTEM = "system";
    public static final String SOUND_TICK = "typewriter";
    private static final String KEY_BRACE_EN = "key_en_brace";

    // japanese key
    private static final String KEY_PREDICTION = "opt_prediction";
    private static final String KEY_ENABLE_LEARNING = "opt_enable_learning";
    private static final String KEY_SPELL_CORRECTION = "opt_spell_correction";
    /**
     * Public, while its neighbours in this group are private, so it is the only one here usable
     * outside this class.
     */
    public static final String KEY_SOCIAL_IME = "opt_social_ime";
    private static final String KEY_SOCIAL_IME_FEATURE = "opt_social_ime_feature";

    // chinese key
    public static final String KEY_CLOSE_MARK_SWITCH_STRING = "key_close_mark_switch"; //先输入中文格式符号的开关
    public static final String KEY_CLICK_UNLIKE = "key_click_unlike";

    //english key
    private static final String KEY_PREDICTION_EN = "opt_prediction_en";

    //鍵盤佈局
    private static final String KEY_ID_JPDEFAULT = "keyboard_simeji_flick";      // 12key
    /**
     * KEY_ID_JPDEFAULT just above holds the same string as the first entry of KEY_ID_JPS, and this
     * one holds the same string as the third entry of KEY_ID_ENS. In both arrays final fixes only
     * the reference, not the entries.
     */
    private static final String KEY_ID_ENDEFAULT = "keyboard_simeji_alphabet_qwerty";// QWERTY


    /**
     * The _layout suffix makes these entries separate from KEY_KEYBOARD_STYLE_JA_LAND and
     * KEY_KEYBOARD_STYLE_EN_LAND.
     */
    public static final String KEY_KEYBOARD_STYLE_JA_LAND_LAYOUT = "keyboard_ja_style_land_layout";
    public static final String KEY_KEYBOARD_STYLE_EN_LAND_LAYOUT = "keyboard_en_style_land_layout";
    /**
     * An int, so it can serve as a default only where these entries are read as an int.
     */
    public static final int LAND_LAYOUT_DEFAULT_VALUE = 2;

    //kaomoji funnyconvert
    public static final String KEY_SHOW_KAOMOJI_CONFIRM_DIALOG = "key_show_kaomoji_confirm_dialog";
    public static final String KEY_SHOW_FUNNY_CONVERT_CONFIRM_DIALOG = "key_show_funny_convert_confirm_dialog";

    //server ad on off
    public static final String KEY_SERVER_AD_YDN = "key_server_ad_ydn";
    public static final String KEY_SERVER_AD_PANEL = "key_server_ad_panel";
    public static final String KEY_SERVER_AD_PANEL_ANIME = "key_server_ad_panel_anime";

    public static final String KEY_SERVER_TOOLBOX_AD_TYPE = "key_server_toolbox_ad_type";
    public static final String KEY_SERVER_TOOLBOX_AD_SETTING = "key_server_toolbox_ad_setting";
    public static final String KEY_SERVER_TOOLBOX_AD_PANNEL = "key_server_toolbox_ad_pannel";

    //弹popin开关
    public static final String KEY_SERVER_MCAD_SHOW_POPIN = "key_server_mcad_show_popin";
    public static final String KEY_SERVER_MCAD_TYPE = "key_server_mcad_type";
    public static final String KEY_SERVER_MCAD_TIME = "key_server_mcad_time";
    public static final String KEY_SERVER_MCAD_INTERVAL_HOUR = "key_server_mcad_interval_hour";
    //延迟弹出时间
    public static final String KEY_SERVER_MCAD_DELAY_DISPLAY_MILLISECONDS = "key_server_mcad_delay_dispaly_milliseconds";
    //强弹次数
    public static final String KEY_SERVER_MCAD_MULTIPLY_TIMES = "key_server_mcad_multiply_times";

    public static final String KEY_SERVER_MCAD_CURTIME = "key_server_mcad_curtime";//当前时间


    /**
     * 第一次安装的时间
     */
    public static final String KEY_INSTALL_TIME = "key_install_time";
    public static final String KEY_SKIN_RED_POINT_FIRST = "key_skin_red_point_first";

    public static final String KEY_ISSETINSTRUCTIONSKIN = "key_issetinstructionskin";

    public static final String KEY_JUMP_TO_GOOGLE_PLAY = "key_jump_to_google_play";
    /**
     * Same string as KEY_JUMP_TO_GOOGLE_PLAY, so both names read and write one entry.
     */
    public static final String JUMP_TO_GOOGLE_PLAY = "key_jump_to_google_play";

    /**
     * These six cloud service constants are separate entries; the user-dict and cloud-word dialogs
     * each have both a _SWITCH and a _SHOW key, while the panel and the keyboard dialog have only
     * a _SWITCH key.
     */
    public static final String CLOUD_SERVICE_PANNEL_SWITCH = "key_cloud_service_pannel_switch";
    public static final String CLOUD_SERVICE_KEYBOARD_DIALOG_SWITCH = "key_cloud_service_keyboard_dialog_switch";
    public static final String CLOUD_SERVICE_USER_DICT_DIALOG_SWITCH = "key_cloud_service_user_dict_dialog_switch";
    public static final String CLOUD_SERVICE_CLOUD_WORD_DIALOG_SWITCH = "key_cloud_service_cloud_word_dialog_switch";
    public static final String CLOUD_SERVICE_CLOUD_WORD_DIALOG_SHOW = "key_cloud_service_cloud_word_dialog_show";
    public static final String CLOUD_SERVICE_USER_DICT_DIALOG_SHOW = "key_cloud_service_user_dict_dialog_show";

    //cloud engine switch
    public static final String KEY_CLOUD_ENGINE = "opt_cloud_engine";

    //自动更新
    public static final String KEY_EXTDICT_AUTOUPDATE = "opt_extdict_autoupdate";

    //输入恶搞内容
    public static final String KEY_INPUT_EGGS = "opt_input_eggs";
    /**
     * Together with KEY_INPUT_EGGS these are four separate entries; KEY_INPUT_EGGS is also
     * distinct from KEY_SERVER_INPUT_EGGS near the top.
     */
    public static final String KEY_INPUT_KAOMOJI = "opt_input_kaomoji";
    public static final String KEY_INPUT_FUNNY_CONVERT = "opt_input_funny_convert";
    public static final String KEY_INPUT_WIKI = "opt_input_wiki";

    //系统切换皮肤
    public final static String KEY_ISBEHIND_REFRESH = "key_isbehind_refresh";
    public static final String KEY_OLDDEFAULT = "key_olddefault";
    public static final String KEY_SKININIT = "key_skininit";

    //日志上报开关和地址
    public static final String KEY_LOGSESSION = "key_logssionsetting";
    public static final String KEY_WORDLOG_SERVER = "key_wordlog_server";
    public static final String KEY_LOGSESSION_SERVER = "key_logsession_server";
    public static final String KEY_MUSHROOM_JUSTONEPLANET_SERVER = "key_mushroom_justoneplanet";

    public static final String KEY_SECRET_MODE = "opt_secret_mode";
    public static final String KEY_MARKSHOW = "key_markshow";
    /**
     * A separate entry from KEY_MARKSHOW, so the two never share a value.
     */
    public static final String KEY_MARKSHOW_442 = "key_markshow_442";

    private static final String KEY_HARD_INPUT_VERIFIER = "hard_input_verifier";
    public static final String QWERTY_INPUT_VERIFIER = "qwerty_input_verifier";
    /**
     * PREF_FULLVIEWCANDIDATE and KEY_FULLSCREEN_LAND hold the same string, so they are two names
     * for one entry.
     */
    public static final String PREF_FULLVIEWCANDIDATE = "opt_fullscreen_land";
    public static final String KEY_FULLSCREEN_LAND = "opt_fullscreen_land";

    //皮肤样式KEY
    public static final String KEY_APPLIED_SKIN = "key_applied_skin";

    public static final String KEYBOARD_QWERTY_FLICK_STATUS = "keyboard_qwerty_flick_status";

    public final static String KEY_MORE_FIXED_PHRASE = "key_more_fixed_phrase";    //更多固定短语

    //联想按钮红点
    public static final String KEY_FIXED_PHRASE_BADGE = "key_fixed_phrase_badge";

    //start mark function
    public static final String KEY_START_MARK_DIALOG_TIME = "key_start_mark_dialog_time";
    /**
     * The dialog time and switch keys come in pairs, one pair for the plain form and one for the
     * _STORE_ form, each with its own string.
     */
    public static final String KEY_START_MARK_DIALOG_SWITCH = "key_start_mark_dialog_switch";
    public static final String KEY_START_MARK_STORE_DIALOG_TIME = "key_start_mark_store_dialog_time";
    public static final String KEY_START_MARK_STORE_DIALOG_SWITCH = "key_start_mark_store_dialog_switch";
    public static final String KEY_APPUPDATE = "key_appupdate";
    public static final String KEY_APPUPDATE_MESSAGE = "key_appupdatemessage";

    public static final String KEY_SERVER_ADMODS_SKINSOTRE_FIRST_IN = "key_server_admod_skinstore_first_in";

    // Japanese keyboard ids
    private final static String[] KEY_ID_JPS = {
            "keyboard_simeji_flick",
            "keyboard_simeji_bell",
            "keyboard_simeji_toggle",
            "keyboard_simeji_qwerty_ja",
            "keyboard_simeji_qwerty_ja_ex",
            "keyboard_simeji_azerty_ja"
    };
    // English keyboard ids
    private final static String[] KEY_ID_ENS = {
            "keyboard_simeji_alphabet_flick",
            "keyboard_simeji_alphabet_toggle",
            "keyboard_simeji_alphabet_qwerty",
            "keyboard_simeji_alphabet_qwerty_ex",
            "keyboard_simeji_alphabet_azerty"
    };
}

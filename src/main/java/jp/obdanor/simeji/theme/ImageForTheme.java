/*
 * Holds the string pieces from which theme resource and file names are assembled: prefixes that
 * take a theme name after them, suffixes appended after the theme name, file extensions and path
 * fragments. Color names are built as COLOR_ELEMENT_PREX + theme name + a color suffix, image
 * names as IMAGE_PRFX + theme name + a suffix, and panel backgrounds as a *_TYPE_PREF prefix +
 * theme name. Prefixes end and suffixes start with an underscore, so the parts join cleanly:
 * "keybg_theme_" + "l_black" + "_nor_kakuto" gives "keybg_theme_l_black_nor_kakuto". Changing a
 * value changes the name looked up, so the matching resources must be renamed with it.
 */
package jp.obdanor.simeji.theme;

public class ImageForTheme {

    /**
     * Prefixes followed directly by the theme name, as in "candidate_background_l_black";
     * DefaultTheme appends nothing after the name for these three.
     */
    public static final String CONTROL_PANEL_TYPE_PREF = "controlpanel_background_";

    public static final String CANDIDATE_PANEL_TYPE_PREF = "candidate_background_";

    public static final String CANDIDATE_ITEM_TYPE_PREF = "candidate_item_background_";

    /**
     * Key image prefixes; each ends in an underscore so the next part can follow it directly.
     */
    public static final String NORM_TENKEY_PREF = "separatedkey_norm_tenkey_";
    public static final String FUNCTION_NORM_TENKEY_PREF = "separatedkey_function_norm_tenkey_";
    public static final String NOR_NORM_PREF = "separatedkey_norm_";
    public static final String FUNCTION_NORM_PREF = "separatedkey_function_norm_";
    public static final String POPUP_TYPE_PREF = "popup_key_";
    public static final String TAPPED_PREF = "separatedkey_tapped_";
    public static final String TAPPED_TENKY_PREF = "separatedkey_tapped_tenkey_";
    public static final String TOGGLED_TENKEY_PREF = "separatedkey_toggled_tenkey_";

    /**
     * ".9.png" is the Android nine-patch naming, whose image marks the stretchable areas; ".png"
     * is a plain image.
     */
    public static final String IMAGE_EXT = ".png";
    public static final String NINE_IMAHE_EXT = ".9.png";

    /**
     * Suffixes for the top, bottom, left and right flick directions.
     */
    public static final String FLICK_TYPE_TYPE_TOP_POST = "_t";
    public static final String FLICK_TYPE_TYPE_BUTTOM_POST = "_b";
    public static final String FLICK_TYPE_TYPE_LEFT_POST = "_l";
    public static final String FLICK_TYPE_TYPE_RIGHT_POST = "_r";

    public static final String KEYBROAD_BG_PRFX = "keyboard_bg_";
    public static final String IMAGE_PRFX = "keybg_theme_";
    /**
     * Path fragments; THEME_FILE_PATH_PREF names an xhdpi drawable folder under "/resource/res/".
     */
    public static final String DATA_DATA = "/data/data/";

    public static final String THEME_FILE_PATH_PREF = "/resource/res/drawable-xhdpi/";

    public static final String INNER_NAME = "inner";

    public static final String THEME_FILE_TEMP_PREF = "temp.properties";
    public static final String THEME_NAME_PREF = "separatedkey_preview_";

    // color elements
    public static final String COLOR_ELEMENT_PREX = "theme_";
    /**
     * Color suffixes, joined as "theme_" + name + suffix, for example
     * "theme_l_black_candidate_text".
     */
    public static final String COLOR_ELEMENT_CANDIDATE_ICON = "_candidate_icon";
    public static final String COLOR_ELEMENT_CANDIDATE_ICON_SELECTED = "_candidate_icon_selected";
    public static final String COLOR_ELEMENT_CANDIDATE_LINE_DIVIDE = "_candidate_line_divide";
    public static final String COLOR_ELEMENT_NORMAL_KEY_DIVIDE = "_normal_key_divide";
    public static final String COLOR_ELEMENT_FUNCTION_KEY_DIVIDE = "_function_key_divide";
    public static final String COLOR_ELEMENT_CANDIDATE_TEXT = "_candidate_text";
    public static final String COLOR_ELEMENT_EMOJI_BACKGROUND = "_emoji_background";
    public static final String COLOR_ELEMENT_KEYBOARD_BACKGROUND = "_keyboard_background";
    public static final String COLOR_ELEMENT_FLICK_MODE_FUNCTION_SECTION_DIVIDE = "_flick_mode_function_section_divide";
    public static final String COLOR_ELEMENT_TOGGLE_HIGH_LIGHT = "_toggle_high_light";
    public static final String COLOR_ELEMENT_CANDIDATE_PLUS_FLICK = "_candidate_plus_flick";

    /**
     * DefaultTheme reads SYMBOL_CATEGORY_BACKGROUND as a color with COLOR_ELEMENT_PREX, but the
     * two item suffixes as drawables with IMAGE_PRFX.
     */
    public static final String SYMBOL_CATEGORY_BACKGROUND = "_symbol_category_background";
    public static final String SYMBOL_CATEGORY_FUNCTION_ITEM = "_symbol_category_function_item_background";
    public static final String SYMBOL_CATEGORY_ITEM = "_symbol_category_item_background";

    /**
     * QUICK_SETTING_ITEM_BACKGROUND is a drawable suffix used with IMAGE_PRFX; the
     * COLOR_ELEMENT_QUICK_SETTING_* entries are color suffixes used with COLOR_ELEMENT_PREX.
     */
    public static final String QUICK_SETTING_ITEM_BACKGROUND = "_quick_setting_item_background";
    public static final String COLOR_ELEMENT_QUICK_SETTING_BACKGROUND = "_quick_setting_background";
    public static final String COLOR_ELEMENT_QUICK_SETTING_ITEM_ICON = "_quick_setting_item_icon";
    public static final String COLOR_ELEMENT_QUICK_SETTING_ITEM_LABEL = "_quick_setting_item_label";
    public static final String COLOR_ELEMENT_QUICK_SETTING_KEYBOARD_SETTING_DIVIDER = "_quick_setting_keyboard_setting_divider";
    public static final String COLOR_ELEMENT_QUICK_SETTING_ITEM_ICON_SELECTED = "_quick_setting_item_icon_selected";

    /**
     * Stamp color suffixes, read once by DefaultTheme at construction.
     */
    public static final String COLOR_ELEMENT_STAMP_TAB_ICON = "_stamp_tab_icon";
    public static final String COLOR_ELEMENT_STAMP_RECOMMEND_SUBTITLE = "_stamp_recommend_subtitle";
    public static final String COLOR_ELEMENT_STAMP_RECOMMEND_TITLE = "_stamp_recommend_title";

    /**
     * Key background suffixes: FUC_* go with function keys and NOR_* with normal keys, while
     * *_qwerty serve the full layout and *_kakuto the ten-key one, as getKeyBackground pairs them.
     */
    public static final String FUC_FULL_KEY = "_fuc_qwerty";
    public static final String FUC_TEN_KEY = "_fuc_kakuto";
    public static final String NOR_FULL_KEY = "_nor_qwerty";
    public static final String NOR_TEN_KEY = "_nor_kakuto";

    /**
     * Prefixes for flick images, to be followed by further name parts such as the direction
     * suffixes above.
     */
    public static final String FLICK_UP_PREF = "flick_up_num_";
    public static final String FLICK_TYPE_TYPE_PREF = "flick_key_";

}

/*
 * Holds shared constants for the skin screens: string keys for intent extras, bundle arguments and
 * preferences, plus request and result codes, fixed names and a limit. Every member is public
 * static final, and the String and int literals among them are compile-time constants, so the
 * compiler copies their values into each class that uses them. Code that passes data between
 * screens must use the same key string on both sides. A value here can therefore change only
 * together with everything that reads or writes it, including data already stored under the old
 * value.
 */
package jp.obdanor.simeji.skin;

import com.talrabex.android.input.riyu.R;

public class SkinStoreConstants {
    public static final String MYSKIN_LOCALSKIN_HOT_MARK = "MYSKIN_LOCALSKIN_HOT_MARK";

    /**
     * Fixed at 4; any class that uses it must be recompiled to see a new value, because the number
     * is copied in at compile time.
     */
    public static final int LOCAL_SKIN_MAX = 4;

    //theme vip type
    public static final String KEY_THEME_TYPE = "key_theme_type";

    //theme id
    public static final String KEY_THEME_ID = "key_theme_id";

    //theme name
    public static final String KEY_THEME_NAME = "key_theme_name";

    //theme price
    public static final String KEY_SKINGROUP_PRICE = "group_price";

    //theme detail url
    public static final String KEY_THEME_URL = "key_theme_url";

    //theme category
    public static final String KEY_THEME_CATEGORY = "key_theme_category";

    //skin url
    public static final String KEY_SKIN_URL = "key_skin_url";

    //theme banner url
    public static final String KEY_BANNERS_URL = "key_banner_url";

    //theme purchase flag
    public static final String KEY_SKINGROUP_PURCHASED = "group_purchesed";

    /**
     * The stored string differs from the constant name, so code matching the raw value must use
     * temp_image_port_selected.
     */
    public static final String KEYBOARD_PREVIEW_TEMP_IMAGE_PORT_SELECTED = "temp_image_port_selected";

    /**
     * opened from the homepage
     */
    public static final String KEY_FROM_HOME = "from_homepage";

    /**
     * using for skin detail show
     */
    public static final String CONTENT_MODE = "CONTENT_MODE";

    /**
     * regular skin show
     */
    public static final String DETAIL_TYPE_THEME = "detail_type_theme";

    public static final String BOOLEAN_FOM_NOTIFICATION = "BOOLEAN_FOM_NOTIFICATION";

    public static final String ID_FROM_NOTIFICATION = "ID_FROM_NOTIFICATION";

    public static final String BOOLEAN_FOM_CLOUD_SERVICE = "BOOLEAN_FOM_CLOUD_SERVICE";

    /**
     * using for skin apply called from a notification
     */
    public static final String CALL_FROM_NOTIFICATION_TAG = "CALL_FROM_NOTIFICATION_TAG";

    /**
     * using for skin apply called from a skin scheme link
     */
    public static final String CALL_FROM_SKIN_SCHEME_LINK = "CALL_FROM_SKIN_SCHEME_LINK";

    /**
     * The value carries an extra GCM segment that the constant name lacks, so it stays distinct
     * from CALL_FROM_NOTIFICATION_TAG even though the names are close.
     */
    public static final String CALL_FROM_NOTIF_TAG = "CALL_FROM_GCM_NOTIF_TAG";

    public static final String KEY_IS_REWARD = "is_reward";


    /**
     * using for regular skin, from selection page to preview page data
     */
    public static final String KEY_SKIN = "skin";

    /**
     * The plain skingroup value does not collide with the group_ prefixed keys that follow, nor
     * with group_price and group_purchesed above, so one bundle can hold a whole group and its
     * separate fields.
     */
    public static final String KEY_SKINGROUP = "skingroup";

    public static final String KEY_SKINGROUP_ID = "group_id";

    public static final String KEY_SKINGROUP_CATEGORY_TYPE = "group_category_type";

    public static final String KEY_SKINGROUP_TYPE = "group_type";

    public static final String KEY_SKINGROUP_NAME = "group_name";

    public static final String KEY_SKINGROUP_IS_NEW = "group_isNew";

    public static final String KEY_SKINGROUP_SKINLIST = "group_skin_list";

    /**
     * Marked deprecated, so the compiler warns at each use, but the key keeps its value.
     */
    @Deprecated
    public static final String KEY_PREVIEW_CACHE_PATH = "preview_cache_path";

    public static final String KEY_SELF_PREF_ID_NAME = "key_self_pref_id_name";

    /**
     * using for regular skin, SkinPreview page
     */
    public static final String KEY_SKINGROUP_GOOGLEID = "group_googleId";

    public static final String KEYBOARD_PREVIEW_SHARE_NAME = "keyboard_preview_share_name";

    public static final String KEYBOARD_PREVIEW_SHARE_SHARETEXT = "keyboard_preview_share_shareText";

    public static final String KEYBOARD_PREVIEW_KEYTOP_COLOR = "keyboard_preview_keytop_color";

    public static final String ESCAPE_MODE = "keyboard_preview_escape_mode";

    public static final String FRAGMENT_TAG = "tag_setting_keyboard_preview";

    /**
     * Unlike the other members, this is a resource id from the generated R class rather than a
     * literal.
     */
    public static final int FRAGMENT_ID = R.id.setting_keyboard_preview;

    /**
     * using for origin keyboard theme, save name and share text
     */
    public static final String PREF_KEY_ORIGIN_CACHE_NAME = "prefkeyOriginName";

    public static final String PREF_KEY_ORIGIN_CACHE_SHARE_TEXT = "prefkeyOriginShareText";

    /**
     * The two result codes, 100 and 101, are distinct, so a result handler can tell the crop case
     * from the modify case by value.
     */
    public static final int RESULT_CODE_FOR_CROP_PICTURE = 100;

    public static final int RESULT_CODE_FOR_MODIFY_PICTURE = 101;

    public static final String TAG_SKINFAGMENT = "tag_setting_skin";

    public static final String OPENSKIN_FROM = "openskin_from";

    public static final String DRESSKIN_BASE = "http://short-link.example";

    public static final String SHARED_PROCESS_PREFERENCE_NAME = "SHARED_PROCESS_PREFERENCE_NAME";

    public static final String SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR = "SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR";

    // the folder name of origin online cache
    public static final String ORIGIN_ONLINE_CACHE_NAME = "ORIGIN_ONLINE_CACHE_NAME";

    /**
     * The two orientation names differ only in their ending, land versus port, so each orientation
     * gets its own cache name.
     */
    public static final String ORIGIN_ONLINE_CACHE_NAME_LAND = "_origin_online_cache_land";

    public static final String ORIGIN_ONLINE_CACHE_NAME_PORT = "_origin_online_cache_port";

    //the name of the origin cache share text
    public static final String ORIGIN_ONLINE_CACHE_SHARETEXT = "ORIGIN_ONLINE_CACHE_SHARETEXT";

    public static final String KEY_CATEGORY_NAME = "category_name";

    public static final String KEY_SKINCATEGORY_URL = "key_skincategory_url";

    public static final String KEY_MORE_TYPE = "key_more_type";

    /**
     * 1001 does not clash with the result codes 100 and 101 above.
     */
    public static final int PURCHASE_REQUEST_CODE = 1001;
}

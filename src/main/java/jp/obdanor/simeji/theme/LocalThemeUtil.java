package jp.obdanor.simeji.theme;

/**
 * Names of the built-in themes. A name is the infix of the theme's resources, looked up by name:
 * "keybg_theme_&lt;name&gt;_*", "keyboard_bg_&lt;name&gt;", "controlpanel_background_&lt;name&gt;".
 */
public final class LocalThemeUtil {

    /**
     * Indexed by ThemeManager.THEME_TYPE ordinal: DEFAULT, TOGGLE_WHITE, TOGGLE_MATERIAL_BLACK,
     * TOGGLE_MATERIAL_WHITE.
     */
    public static final String[] LOCAL_NEW_UI_THEME_NAME = {
            "l_black", "l_white", "l_material_black", "l_material_white"
    };

    /**
     * Count of the built-in themes of the new UI, the wallpaper theme included (every
     * ThemeManager.THEME_TYPE); ids below it are built-in.
     */
    public static final int LOCAL_NEW_UI_THEME_LEN = ThemeManager.THEME_TYPE.values().length;

    /**
     * Old built-in themes, indexed by ThemeManager.THEME_TYPE_OLD ordinal.
     */
    public static final String[] LOCAL_THEME_NAME = {
            "default", "grey", "kinoko", "pink", "sakura", "black", "choco"
    };

    private LocalThemeUtil() {
    }
}

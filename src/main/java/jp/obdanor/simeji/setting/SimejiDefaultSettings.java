/*
 * Resets the keyboard's user settings to their defaults. resetDefault stages removals for most
 * Japanese, English and prediction keys in the app's default SharedPreferences, then writes back
 * four values: the two keyboard styles, flick toggle on and simple flick key tops on. Along the
 * way it clears the preview key-top colour file through resetKeyTopColor, and the flick colour
 * indexes in the "share_process_theme" file. The default-preferences editor is saved last, with
 * apply() where the platform has it and commit() otherwise.
 */
package jp.obdanor.simeji.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SimejiDefaultSettings {
    /**
     * Don't let anyone instantiate this.
     */
    private SimejiDefaultSettings() {
    }

    /**
     * Keys of entries in the default SharedPreferences file. resetDefault removes most of them;
     * KEY_FLICK_PREF_COLOR_INDEX and KEY_FLICK_PREF_COLOR_INDEX_EN are also removed from the theme
     * file.
     */
    public static final String KEY_SOUND = "key_sound";
    public static final String KEY_RAW_ITEM = "key_sound_item";
    public static final String KEY_VIBRATION = "key_vibration";
    public static final String KEY_POPUP_PREVIEW = "popup_preview";
    public static final String KEY_KATAKANA_KEY = "katakana_key";
    public static final String KEY_CURSOR_KBD = "cursor_kbd";
    public static final String KEY_CONTROL_PANEL = "control_panel_kbd";
    public static final String KEY_POPUP_NOTIFICATION = "popup_notification";
    public static final String KEY_DEFAULT_KBD_MODE = "default_keyboard_mode";
    public static final String KEY_CANDIDATE_SIZE = "key_candidate_size";
    public static final String KEY_KEYBOARD_STYLE_JA = "keyboard_ja_style";
    public static final String KEY_KEYBOARD_STYLE_JA_LAND = "keyboard_ja_style_land";
    public static final String KEY_KEYBOARD_STYLE_JA_LAND_LAYOUT = "keyboard_ja_style_land_layout";
    public static final String KEY_KEYBOARD_STYLE_EN = "keyboard_en_style";
    public static final String KEY_KEYBOARD_STYLE_EN_LAND = "keyboard_en_style_land";
    public static final String KEY_KEYBOARD_STYLE_EN_LAND_LAYOUT = "keyboard_en_style_land_layout";
    public static final String KEY_TOGGLE_INPUT = "flick_toggle";
    public static final String KEY_TOGGLE_EN_DURATION = "toggle_en_duration";
    public static final String KEY_POPUP_FLICKS = "popup_flicks";
    public static final String KEY_POPUP_ALL_FLICKS = "popup_all_flicks";
    public static final String KEY_SHOW_FLICK = "show_flick";
    public static final String KEY_FLICK_RANGE = "flick_range";
    public static final String KEY_FLICK_SIMPLE_KEYTOP = "flick_simple_keytop";
    public static final String KEY_FLICK_PREF_COLOR_INDEX = "flick_pref_color_index";
    public static final String KEY_BELL_SWITCH_KEYTOP = "bell_switch_keytop";
    public static final String KEY_BELL_SIMPLE_KEYTOP = "bell_simple_keytop";
    public static final String KEY_TOGGLE_SIMPLE_KEYTOP = "toggle_simple_keytop";
    public static final String KEY_TOGGLE_DURATION = "toggle_duration";
    public static final String KEY_HALF_SPACE = "halfspace_key";
    public static final String KEY_POPUP_FLICK = "popup_flicks_en";
    public static final String KEY_POPUP_ALL_FLICKS_EN = "popup_all_flicks_en";
    public static final String KEY_SHOW_FLICK_EN = "show_flick_en";
    public static final String KEY_FLICK_RANGE_EN = "flick_range_en";
    public static final String KEY_FLICK_SIMPLE_KEYTOP_EN = "flick_simple_keytop_en";
    public static final String KEY_FLICK_PREF_COLOR_INDEX_EN = "flick_pref_color_index_en";
    public static final String KEY_BRACE_EN = "key_en_brace";
    /**
     * Key in the separate file named by SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR, not in the default
     * preferences.
     */
    public static final String KEYBOARD_PREVIEW_KEYTOP_COLOR = "keyboard_preview_keytop_color";
    /**
     * Used as the name of a SharedPreferences file, not as a key.
     */
    public static final String SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR = "SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR";
    public static final String KEY_AUTO_SPACE = "auto_space";
    public static final String KEY_AUTO_CAPS = "auto_caps";
    public static final String KEY_PREDICTION_EN = "opt_prediction_en";
    public static final String KEY_KEYBOARD_STYLE_NUM = "keyboard_num_style";
    public static final String KEY_PREDICTION = "opt_prediction";
    public static final String KEY_SPELL_CORRECTION = "opt_spell_correction";
    public static final String KEY_ENABLE_LEARNING = "opt_enable_learning";
    public static final String KEY_SINGLE_CANDDATES_LINE = "single_candidates_line";
    public static final String KEY_FULLSCREEN_LAND = "opt_fullscreen_land";
    public static final String KEY_CLOUD_ENGINE = "opt_cloud_engine";
    public static final String KEY_AUTO_ADD_CLOUD_IME = "opt_auto_dictionary";
    public static final String KEY_SOCIAL_IME = "opt_social_ime";
    public static final String KEY_SOCIAL_IME_FEATURE = "opt_social_ime_feature";
    public static final String KEY_APP_RECOMMENDATION_FEATURE = "key_app_recommendation_feature";
    public static final String KEY_HARD_INPUT_VERIFIER = "hard_input_verifier";

    /**
     * Style values that resetDefault writes back after clearing the style keys.
     */
    public static final String DEFAULT_KEYBOARD_JA_STYLE = "keyboard_simeji_flick";
    public static final String DEFAULT_KEYBOARD_EN_STYLE = "keyboard_simeji_alphabet_qwerty";

    /**
     * Stages every default-file change on one editor, so none of them reaches the default
     * preferences until the apply or commit at the end. Callers must pass a Context able to open
     * both the default and the named preference files.
     */
    public static void resetDefault(Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = pref.edit();
        // Japanese
        edit.remove(KEY_SOUND);
        edit.remove(KEY_RAW_ITEM);
        edit.remove(KEY_VIBRATION);
        edit.remove(KEY_POPUP_PREVIEW);
        edit.remove(KEY_AUTO_CAPS);
        edit.remove(KEY_AUTO_SPACE);
        edit.remove(KEY_KATAKANA_KEY);
        edit.remove(KEY_CURSOR_KBD);
        edit.remove(KEY_POPUP_NOTIFICATION);
        edit.remove(KEY_DEFAULT_KBD_MODE);
        edit.remove(KEY_CANDIDATE_SIZE);
        edit.remove(KEY_KEYBOARD_STYLE_JA);
        edit.remove(KEY_KEYBOARD_STYLE_JA_LAND);
        edit.remove(KEY_KEYBOARD_STYLE_JA_LAND_LAYOUT);
        edit.remove(KEY_TOGGLE_INPUT);
        edit.remove(KEY_POPUP_FLICKS);
        edit.remove(KEY_POPUP_ALL_FLICKS);
        edit.remove(KEY_SHOW_FLICK);
        edit.remove(KEY_FLICK_RANGE);
        edit.remove(KEY_FLICK_SIMPLE_KEYTOP);
        edit.remove(KEY_FLICK_PREF_COLOR_INDEX);
        edit.remove(KEY_BELL_SWITCH_KEYTOP);
        edit.remove(KEY_BELL_SIMPLE_KEYTOP);
        edit.remove(KEY_TOGGLE_SIMPLE_KEYTOP);
        edit.remove(KEY_TOGGLE_DURATION);
        edit.remove(KEY_HALF_SPACE);
        // An Editor performs all removals before any puts when saved, whatever the call order. So
        // these three values survive the remove calls above for the same keys.
        edit.putString(KEY_KEYBOARD_STYLE_JA, DEFAULT_KEYBOARD_JA_STYLE);
        edit.putBoolean(KEY_TOGGLE_INPUT, true);
        edit.putBoolean(KEY_FLICK_SIMPLE_KEYTOP, true);

        // English
        edit.remove(KEY_KEYBOARD_STYLE_EN);
        edit.remove(KEY_KEYBOARD_STYLE_EN_LAND);
        edit.remove(KEY_KEYBOARD_STYLE_EN_LAND_LAYOUT);
        edit.remove(KEY_POPUP_FLICK);
        edit.remove(KEY_POPUP_ALL_FLICKS_EN);
        edit.remove(KEY_SHOW_FLICK_EN);
        edit.remove(KEY_FLICK_RANGE_EN);
        edit.remove(KEY_FLICK_SIMPLE_KEYTOP_EN);
        edit.remove(KEY_FLICK_PREF_COLOR_INDEX_EN);
        edit.remove(KEY_TOGGLE_EN_DURATION);
        edit.remove(KEY_PREDICTION_EN);
        edit.remove(KEY_BRACE_EN);

        // Same rule as the Japanese puts: this style value outlives the earlier remove of
        // KEY_KEYBOARD_STYLE_EN.
        edit.putString(KEY_KEYBOARD_STYLE_EN, DEFAULT_KEYBOARD_EN_STYLE);

        // The key-top colour file and the theme file are saved here, before the main editor. The
        // theme edit uses commit(), which writes synchronously.
        resetKeyTopColor(context);
        // the flick colour indexes live in the theme prefs file
        context.getSharedPreferences("share_process_theme", Context.MODE_MULTI_PROCESS).edit()
                .remove(KEY_FLICK_PREF_COLOR_INDEX).remove(KEY_FLICK_PREF_COLOR_INDEX_EN).commit();

        // These keys get no new value, so later reads fall back to whatever default each reader
        // passes.
        edit.remove(KEY_KEYBOARD_STYLE_NUM);
        edit.remove(KEY_ENABLE_LEARNING);
        edit.remove(KEY_PREDICTION);
        edit.remove(KEY_SPELL_CORRECTION);
        edit.remove(KEY_SINGLE_CANDDATES_LINE);
        edit.remove(KEY_FULLSCREEN_LAND);
        edit.remove(KEY_CLOUD_ENGINE);
        edit.remove(KEY_SOCIAL_IME);
        edit.remove(KEY_SOCIAL_IME_FEATURE);
        edit.remove(KEY_APP_RECOMMENDATION_FEATURE);

        // Literal keys with no constant in this class; they are cleared from the default file like
        // the rest.
        edit.remove("KEY_FLICK_TOGGLE_STATUS");
        edit.remove("KEY_CONTROL_QUICK_SETTING_BADGE");

        /*
         * Use apply() where the editor implements it, otherwise fall back to commit()
         */
        try {
            // getMethod throws NoSuchMethodException when the editor class has no public apply(),
            // which sends control to commit(). apply() updates memory at once and writes to disk
            // in the background; commit() blocks until written.
            edit.getClass().getMethod("apply");
            edit.apply();
        } catch (NoSuchMethodException nsme) {
            edit.commit();
        }
    }

    /**
     * Removes the preview key-top colour from its own file, opened with MODE_PRIVATE |
     * MODE_MULTI_PROCESS, and saves it with the same apply-or-commit fallback as resetDefault.
     */
    private static void resetKeyTopColor(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = pref.edit();
        edit.remove(KEYBOARD_PREVIEW_KEYTOP_COLOR);
        try {
            edit.getClass().getMethod("apply");
            edit.apply();
        } catch (NoSuchMethodException nsme) {
            edit.commit();
        }
    }
}

/*
 * Converts between stored keyboard style ids, their integer indexes and display names for the
 * Japanese and English keyboards. Each int constant is a position in JA_IDS or EN_IDS: the get*Id
 * methods read the stored id with a default, getJaIndex and getEnIndex turn an id back into its
 * index, getName gives its label, and the save methods write the id at a given index. Indexes must
 * agree with the array order, so the constants and arrays change together.
 */
package jp.obdanor.simeji.setting;

import android.content.Context;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;

public class KeyboardUtil {
    // ja keyboard
    public static final int FLICK = 0, BELL = 1, TOGGLE = 2, FULL = 3, EXFULL = 4, AZERTY = 5,
            FLICKGUIDE = 6;
    // for en keyboard
    public static final int EN_FLICK = 0, EN_TOGGLE = 1, EN_QWERTY = 2, EN_QWERTYEX = 3, EN_AZERTY = 4;

    /**
     * Its ordinal order differs from the int constants above, so an ordinal cannot be used as an
     * index into JA_IDS or EN_IDS.
     */
    public enum KEYBOARD {
        FLICK, FLICKGUIDE,  TOGGLE, QWERTY, QWERTYEX, AZERTY, BELL,
    };

    private static final String JA_DEFAULTID_PORT = "keyboard_simeji_flick";
    private static final String JA_DEFAULTID_LAND = "keyboard_simeji_qwerty_ja";
    private static final String EN_DEFAULTID = "keyboard_simeji_alphabet_qwerty";
    /**
     * Six entries, at FLICK through AZERTY; FLICKGUIDE, 6, has no entry here.
     */
    private static final String[] JA_IDS = { "keyboard_simeji_flick", "keyboard_simeji_bell",
        "keyboard_simeji_toggle", "keyboard_simeji_qwerty_ja", "keyboard_simeji_qwerty_ja_ex",
        "keyboard_simeji_azerty_ja" };
    /**
     * Five entries, in the order of the EN_ constants.
     */
    private static final String[] EN_IDS = { "keyboard_simeji_alphabet_flick",
        "keyboard_simeji_alphabet_toggle", "keyboard_simeji_alphabet_qwerty",
        "keyboard_simeji_alphabet_qwerty_ex", "keyboard_simeji_alphabet_azerty" };

    public static String getPortJaId(Context context) {
        return SimejiPreference.getPreference(context, "keyboard_ja_style", JA_DEFAULTID_PORT);
    }

    public static String getLandJaId(Context context) {
        return SimejiPreference.getPreference(context, "keyboard_ja_style_land", JA_DEFAULTID_LAND);
    }

    public static String getPortEnId(Context context) {
        return SimejiPreference.getPreference(context, "keyboard_en_style", EN_DEFAULTID);
    }

    public static int getNumId(Context context) {
        return SimejiPreference.getSymbolKeyboardType(context);
    }

    public static String getLandEnId(Context context) {
        return SimejiPreference
                .getPreference(context, "keyboard_en_style_land", EN_DEFAULTID);
    }

    public static int getJaIndex(Context context, String ja) {
        int index = FLICK;
        // Null or any unknown id falls back to FLICK; example: keyboard_simeji_qwerty_ja equals
        // JA_IDS[3], so it yields FULL, 3.
        if (ja == null || ja.equals(JA_IDS[FLICK])) {
            index = FLICK;
        } else if (ja.equals(JA_IDS[TOGGLE])) {
            index = TOGGLE;
        } else if (ja.equals(JA_IDS[FULL])) {
            index = FULL;
        } else if (ja.equals(JA_IDS[EXFULL])) {
            index = EXFULL;
        } else if (ja.equals(JA_IDS[AZERTY])) {
            index = AZERTY;
        } else if (ja.equals(JA_IDS[BELL])) {
            index = BELL;
        }
        return index;
    }

    public static int getEnIndex(Context context, String en) {
        // Unlike the Japanese case, null or an unknown id gives EN_QWERTY, 2.
        int index = EN_QWERTY;
        if (en != null) {
            if (en.equals(EN_IDS[EN_FLICK])) {
                index = EN_FLICK;
            } else if (en.equals(EN_IDS[EN_QWERTY])) {
                index = EN_QWERTY;
            } else if (en.equals(EN_IDS[EN_QWERTYEX])) {
                index = EN_QWERTYEX;
            } else if (en.equals(EN_IDS[EN_AZERTY])) {
                index = EN_AZERTY;
            } else if (en.equals(EN_IDS[EN_TOGGLE])) {
                index = EN_TOGGLE;
            }
        }
        return index;
    }

    public static int getGuide(Context context) {
        // The preference defaults to true, which gives 0; only a stored false gives 1.
        return SimejiPreference.getBooleanPreference(
                context, "flick_simple_keytop", true) ? 0 : 1;
    }

    public static int getEnGuide(Context context) {
        return SimejiPreference.getBooleanPreference(
                context, "flick_simple_keytop_en", true) ? 0 : 1;
    }

    /**
     * Japanese and English variants of one layout share one label; bell exists only for Japanese,
     * and null or an unknown id gets the flick label.
     */
    public static String getName(Context context, String id) {
        String name = context.getResources().getString(R.string.preference_keyboard_simeji_ja_flick);
        if (id == null) {
            name = context.getResources().getString(R.string.preference_keyboard_simeji_ja_flick);
        } else if (id.equals(JA_IDS[FLICK]) || id.equals(EN_IDS[EN_FLICK])) {
            name = context.getResources().getString(R.string.preference_keyboard_simeji_ja_flick);
        } else if (id.equals(JA_IDS[TOGGLE]) || id.equals(EN_IDS[EN_TOGGLE])) {
            name = context.getResources().getString(R.string.preference_keyboard_simeji_ja_toggle);
        } else if (id.equals(JA_IDS[FULL]) || id.equals(EN_IDS[EN_QWERTY])) {
            name = context.getResources().getString(R.string.preference_keyboard_simeji_ja_qwerty);
        } else if (id.equals(JA_IDS[EXFULL]) || id.equals(EN_IDS[EN_QWERTYEX])) {
            name = context.getResources().getString(R.string.preference_keyboard_simeji_ja_qwerty_ex);
        } else if (id.equals(JA_IDS[AZERTY]) || id.equals(EN_IDS[EN_AZERTY])) {
            name = context.getResources().getString(R.string.preference_keyboard_simeji_ja_azerty);
        } else if (id.equals(JA_IDS[BELL])) {
            name = context.getResources().getString(R.string.preference_keyboard_simeji_ja_bell);
        }
        return name;
    }

    /**
     * id must be 0 to 5, or indexing JA_IDS throws. With isForBeginner the guide preference is
     * saved as false, so getGuide then returns 1; without it the preference is left as it was.
     */
    public static void saveJaKeyboard(Context context, int id, boolean isForBeginner) {
        SimejiPreference.save(context, "keyboard_ja_style", JA_IDS[id]);
        if(isForBeginner){
            SimejiPreference.save(context, "flick_simple_keytop", !isForBeginner);
        }
    }

    public static void saveEnKeyboard(Context context, int id) {
        // id must be 0 to 4, the range of EN_IDS.
        SimejiPreference.save(context, "keyboard_en_style", EN_IDS[id]);
    }
}

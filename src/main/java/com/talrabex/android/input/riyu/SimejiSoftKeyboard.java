/*
 * Builds and runs the Japanese and English soft keyboard on top of the JAJP default keyboard. It
 * fills a six-level table of XML layout ids from shared preferences, indexed by language,
 * orientation, keyboard type, shift state, key mode and variant. It then picks and shows a layout
 * from that table when the view is created or switched. Key presses reach onKey, which handles the
 * custom key codes declared here by posting events to the owning input method (mWnn) and passes
 * all other codes to the superclass. It also loads background images, limits key modes by the
 * editor's input type, and shows or hides the height-adjust and operation-hint popups.
 * createKeyboards must run before the getters that index mKeyboardResId, because it allocates and
 * fills that table.
 */
package com.talrabex.android.input.riyu;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.talrabex.android.input.riyu.copy.CopyAndPasteManager;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.kbd.AbstractKeyboardView;
import com.talrabex.android.input.riyu.kbd.BellKeyboardView;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.talrabex.android.input.riyu.util.XmlLog;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;

import jp.obdanor.internation.emoji.EmojiManager;
import jp.obdanor.internation.keyboard.KeyboardManager;
import jp.obdanor.simeji.FeedbackManager;
import jp.obdanor.simeji.ViewEventListener;
import jp.obdanor.simeji.ad.SceneFacade;
import jp.obdanor.simeji.cloudinput.translation.CloudTranslationText;
import jp.obdanor.simeji.image.ImageManager;
import jp.obdanor.simeji.kdb.adjust.HeightAdjustPopupWindow;
import jp.obdanor.simeji.kdb.adjust.HeightAdjustView;
import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;
import jp.obdanor.simeji.operationhint.OperationHintArrowPopupWindow;
import jp.obdanor.simeji.operationhint.OperationHintEnPopupWindow;
import jp.obdanor.simeji.operationhint.OperationHintJa2EnPopupWindow;
import jp.obdanor.simeji.operationhint.OperationHintPopupWindow;
import jp.obdanor.simeji.theme.ITheme;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.co.cymera.openwnn.JAJP.DefaultSoftKeyboardJAJP;
import jp.co.cymera.openwnn.OpenWnn;
import jp.co.cymera.openwnn.OpenWnnEvent;
import jp.co.cymera.openwnn.OpenWnnJAJP;
import jp.co.cymera.openwnn.SymbolList;
import jp.co.cymera.openwnn.TextCandidatesViewManager;

/**
 * Japanese software keyboard class that implemented by Simeji
 */
public class SimejiSoftKeyboard extends DefaultSoftKeyboardJAJP {
    
    /**
     * File names of saved keyboard background images in the app's private files directory;
     * setKeyboardBG picks the portrait or landscape name, and loadBgImage opens it with
     * getFileStreamPath.
     */
    public static final String SAVED_LAND_BG_IMG_NAME = "land_bg.png";
    public static final String SAVED_PORT_BG_IMG_NAME = "port_bg.png";
    /**
     * Each cache name is CACHE_IMG_PREFIX followed by the matching plain name, for example "c" +
     * "land_bg.png".
     */
    public static final String SAVED_LAND_BG_IMG_NAME_CACHE = "cland_bg.png";
    public static final String SAVED_PORT_BG_IMG_NAME_CACHE = "cport_bg.png";
    private static final String CACHE_IMG_PREFIX = "c";
    
    /** Keyboard style ids */
    private static final String KEYBOARD_SIMEJI_FLICK = "keyboard_simeji_flick";
    /**
     * Each style id is also the name of an XML layout resource; the style preference strings are
     * resolved with getIdentifier. isJaFlick, isEnFlick, isEnToggle, isQwerty and
     * isAllFullKeyboard compare the raw preference strings against these constants.
     */
    private static final String KEYBOARD_JA_SIMEJI_QWERTY = "keyboard_simeji_qwerty_ja";
    private static final String KEYBOARD_JA_SIMEJI_QWERTY_EX = "keyboard_simeji_qwerty_ja_ex";
    private static final String KEYBOARD_JA_SIMEJI_AZERTY = "keyboard_simeji_azerty_ja";
    private static final String KEYBOARD_ALPHABET_SIMEJI_QWERTY = "keyboard_simeji_alphabet_qwerty";
    private static final String KEYBOARD_ALPHABET_SIMEJI_QWERTY_EX = "keyboard_simeji_alphabet_qwerty_ex";
    private static final String KEYBOARD_ALPHABET_SIMEJI_AZERTY = "keyboard_simeji_alphabet_azerty";
    private static final String KEYBOARD_ALPHABET_SIMEJI_FLICK = "keyboard_simeji_alphabet_flick";
    private static final String KEYBOARD_ALPHABET_SIMEJI_TOGGLE = "keyboard_simeji_alphabet_toggle";

    /**
     * Keycode for symbol
     * Japanese：   1000
     * English:     2000
     * Function:    3000
     * Candidate:   4000
     * Other function keycode : start 5000
     * Candy Key : 5100
     * Extension: 9000
     */
    
    public static final String PORT_CONTROLLER_BG = "controller_port_bg";
    public static final String LAND_CONTROLLER_BG = "controller_land_bg";
    
    /**
     * Japanese: 1000
     */
    public static final int KEYCODE_SIMEJI_JA0 = 1000;
    /**
     * JA0 to JA10 run from 1000 to 1010 in order; onKey accepts them and does nothing, so they
     * never reach the superclass handler.
     */
    public static final int KEYCODE_SIMEJI_JA1 = 1001;
    public static final int KEYCODE_SIMEJI_JA2 = 1002;
    public static final int KEYCODE_SIMEJI_JA3 = 1003;
    public static final int KEYCODE_SIMEJI_JA4 = 1004;
    public static final int KEYCODE_SIMEJI_JA5 = 1005;
    public static final int KEYCODE_SIMEJI_JA6 = 1006;
    public static final int KEYCODE_SIMEJI_JA7 = 1007;
    public static final int KEYCODE_SIMEJI_JA8 = 1008;
    public static final int KEYCODE_SIMEJI_JA9 = 1009;
    public static final int KEYCODE_SIMEJI_JA10 = 1010;

    /**
     * English: 2000
     */
    public static final int KEYCODE_SIMEJI_EN0 = 2000;
    /**
     * EN0 to EN10 run from 2000 to 2010 in order and, like the Japanese codes, are consumed by
     * onKey without any action.
     */
    public static final int KEYCODE_SIMEJI_EN1 = 2001;
    public static final int KEYCODE_SIMEJI_EN2 = 2002;
    public static final int KEYCODE_SIMEJI_EN3 = 2003;
    public static final int KEYCODE_SIMEJI_EN4 = 2004;
    public static final int KEYCODE_SIMEJI_EN5 = 2005;
    public static final int KEYCODE_SIMEJI_EN6 = 2006;
    public static final int KEYCODE_SIMEJI_EN7 = 2007;
    public static final int KEYCODE_SIMEJI_EN8 = 2008;
    public static final int KEYCODE_SIMEJI_EN9 = 2009;
    public static final int KEYCODE_SIMEJI_EN10 = 2010;

    /**
     * Japanese: -1000
     */
    public static final int KEYCODE_SIMEJI_JA_MASK = -1000;

    /**
     * English: -2000
     */
    public static final int KEYCODE_SIMEJI_EN_MASK = -2000;

    /**
     * Function: 3000
     */
    public static final int KEYCODE_SIMEJI_SYMBOL = 3000;
    /**
     * In onKey, REVERSE_CHAR posts a reverse-character event, and JP12_UP and JP12_DOWN are sent
     * to the engine as the shared DPAD up and down key events below.
     */
    public static final int KEYCODE_SIMEJI_REVERSE_CHAR = 3001;
    public static final int KEYCODE_JP12_UP = 3002;
    public static final int KEYCODE_JP12_DOWN = 3003;

    /**
     * Candidate: 4000 
     */
    public static final int KEYCODE_SIMEJI_SYMBOL_IN_CANDIDATES_FACE = 4000;
    /**
     * onKey subtracts 4000 from these codes to get the symbol tab index it sends with
     * CHANGE_SYMBOL_IN_CANDIDATES.
     */
    public static final int KEYCODE_SIMEJI_SYMBOL_IN_CANDIDATES_JA = 4001;
    public static final int KEYCODE_SIMEJI_SYMBOL_IN_CANDIDATES_EMOJI = 4002;
    public static final int KEYCODE_SIMEJI_SYMBOL_IN_CANDIDATES_EN = 4003;
    public static final int KEYCODE_SIMEJI_SYMBOL_IN_CANDIDATES_NUM = 4004;

    /**
     * 5000-series function codes, all handled in onKey: mushroom, direct mushroom, selection
     * toggle, copy, cut and paste.
     */
    public static final int KEYCODE_SIMEJI_MUSHROOM = 5000;
    public static final int KEYCODE_SIMEJI_MUSHROOM_DIRECT = 5001;
    public static final int KEYCODE_SIMEJI_SELECTION = 5002;
    public static final int KEYCODE_SIMEJI_COPY = 5003;
    public static final int KEYCODE_SIMEJI_CUT = 5004;
    public static final int KEYCODE_SIMEJI_PASTE = 5005;
    /**
     * KATAKANA is 1100, so it falls outside the 1000 to 1010 Japanese range that onKey swallows
     * and gets its own case.
     */
    public static final int KEYCODE_SIMEJI_KATAKANA = 1100;
    public static final int KEYCODE_SIMEJI_CANDY = 5100;

    /**
     * For 9000 series mask keycode
     */
    public static final int KEYCODE_SIMEJI_EXT_EMOJI = 9000;

    /** category of layouts. (keyboard language) */
    private static final int[] LANGS = { 0, 1 };

    /** category of layouts. (display orientation) */
    private static final int[] ORIENTATIONS = { 0, 1 };

    /** category of layouts. (Japanese keyboard type) */
    private static final int[] KEYBOARD_TYPES = { 0, 1 };

    /** category of layouts. (shift key status) */
    private static final int[] KEYBOARD_SHIFTS = { 0, 1, 2 };

    /** category of layouts. (key mode: Japanese) */
    private static final int[] KEYMODES_JA = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
    
    /** input event : DPAD up */
    protected static final OpenWnnEvent INPUT_SOFT_KEY_DOWN_DPAD_UP 
        = new OpenWnnEvent(OpenWnnEvent.INPUT_SOFT_KEY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
    
    /** input event : DPAD down */
    protected static final OpenWnnEvent INPUT_SOFT_KEY_DOWN_DPAD_DOWN
        = new OpenWnnEvent(OpenWnnEvent.INPUT_SOFT_KEY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));

    /**
     * Raw style preference strings, set by the getJaFullHiragana and getJaHalfAlphabet methods.
     * They stay null until createKeyboards runs with the hardware keyboard hidden, which is why
     * the style checks guard against null.
     */
    private String mKeyboardJaStyle; 
    private String mKeyboardEnStyle; 
    private String mKeyboardNumStyle;
    private boolean mKeySoundEffectOn = false;
    /**
     * Read from the "popup_preview" preference (default true) in setPreferences and
     * switchKeyboard; switchKeyboard also applies it to the key view.
     */
    private boolean mPreviewEnabled;
    /**
     * Cached cast of mKeyboardView, set by initView and switchKeyboard only when the view is an
     * AbstractKeyboardView; it stays null otherwise, which onClosingKeyboard and
     * onChangingKeyboard check.
     */
    private AbstractKeyboardView mAbstractKeyboardView;
    private String mPreviousKeySoundItem = "";
    private ViewEventListener mViewEventListener;
    /**
     * Holds the single operation-hint popup. Each show method first requires
     * isOperationHintShowed() to be false and then replaces this field, and hideOperationHint
     * clears it.
     */
    private OperationHintPopupWindow mOperationHintPopupWindow;
    /**
     * Non-null while the height-adjust popup exists; showHeightAdjustLayout builds it only when
     * null, and hideHeightAdjustLayout dismisses and clears it.
     */
    private HeightAdjustPopupWindow mHeightAdjustPopupWindow;
    /**
     * Bound to the looper of the thread that constructs the keyboard; nextKeyMode uses it to delay
     * the English operation hint.
     */
    private final Handler mHandler = new Handler();
    /**
     * Toggled by the selection key; the copy and cut keys reset it through setSelectStata(false).
     */
    private boolean mIsSelected;
    /**
     * Constructor.
     */
    public SimejiSoftKeyboard() {
        // The superclass constructor runs first, and the fields it sets up are then overwritten
        // with this keyboard's starting indices.
        super();

        // Starts with language index 1 and orientation 0 (createKeyboards treats 0 as portrait).
        // Keyboard type 0 takes the QWERTY branch of createKeyboards; the keyboard starts
        // unshifted and in key mode 0.
        mCurrentLanguage = LANGS[1];
        mDisplayMode = ORIENTATIONS[0];
        mCurrentKeyboardType = KEYBOARD_TYPES[0];
        mShiftOn = KEYBOARD_SHIFTS[0];
        mCurrentKeyMode = KEYMODES_JA[0];
        mIsSelected = false;
    }

    /**
     * Plain accessors for the four current layout indices; showOperationHintArrow treats
     * getkeyboardmode() == 0 as kana mode.
     */
    public int getlanguage() {
        return mCurrentLanguage;
    }

    public int getdisplaymode() {
        return mDisplayMode;
    }

    public int getkeyboardtype() {
        return mCurrentKeyboardType;
    }

    public int getkeyboardmode() {
        return mCurrentKeyMode;
    }
    
    /**
     * Create the id list of keyboards resources.
     * 
     * @param parent    The parent OpenWnn object.
     */
    @Override
    protected void createKeyboards(OpenWnn parent) {
        Logging.I(SimejiSoftKeyboard.class, "createKeyboard");
        // The table is allocated once and reused; later calls overwrite entries in place, so ids
        // written by an earlier pass stay until replaced. Its size is 2 x 2 x 2 x 3 x 9 x 2 = 432
        // ints, indexed as [language][orientation][type][shift][key mode][variant].
        if (mKeyboardResId == null) {
            int[] size = new int[] {
                    LANGS.length, ORIENTATIONS.length, KEYBOARD_TYPES.length,
                    KEYBOARD_SHIFTS.length, KEYMODES_JA.length, 2
            };
            // Array.newInstance with a six-entry dimension array builds a full rectangular nested
            // int array, all zeros, which is then cast to the six-level type.
            mKeyboardResId = (int[][][][][][]) Array.newInstance(int.class, size);
        }
        
        // With the hardware keyboard hidden, layouts are re-read for the current orientation.
        // Those init methods set mCurrentKeyboardType as a side effect, so they must run before
        // the check below chooses the 12-key or QWERTY engine option. With a hardware keyboard
        // exposed, no layout ids are loaded and the engine always gets QWERTY.
        if ( mHardKeyboardHidden ) {
            if ( mDisplayMode == 0 ) {
                initKeyboardResIdsPortrait(parent);
            } else {
                initKeyboardResIdsLandscape(parent);
            }
            
            if ( mCurrentKeyboardType == KEYBOARD_TYPES[1] ) {
                mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CHANGE_MODE, OpenWnnJAJP.ENGINE_MODE_OPT_TYPE_12KEY)); // 12key
            } else {
                mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CHANGE_MODE, OpenWnnJAJP.ENGINE_MODE_OPT_TYPE_QWERTY)); // qwerty
            }
        } else {
            mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CHANGE_MODE, OpenWnnJAJP.ENGINE_MODE_OPT_TYPE_QWERTY)); // qwerty
        }
    }
    
    /**
     * Fills the portrait slice of language 1 for key modes 0 (hiragana), 1 (symbol), 2 (cursor)
     * and 4 (English), using only variant 0. The QWERTY type rows are then pointed at the 12-key
     * rows, and language 0 is made to share the whole language 1 subtree. Key modes not written
     * keep their earlier values, which are zero on first allocation.
     */
    private void initKeyboardResIdsPortrait(OpenWnn parent) {
        int jaid12key = getJaFullHiraganaPort(parent);
        int enid12key = getJaHalfAlphabetPort(parent);
        int symbol = getSymbolPort(parent);

        /* Japanese 12 key keyboard */
        int[][] idKeyboard = mKeyboardResId[1][0][1][0];
        idKeyboard[0][0] = jaid12key; // Japanese hiragana
        idKeyboard[1][0] = symbol; // Symbol
        idKeyboard[2][0] = R.xml.keyboard_simeji_cursor; // Cursor
        idKeyboard[4][0] = enid12key; // English

        /* Japanese 12 key shifted keyboard */
        int[][] idKeyboard2 = mKeyboardResId[1][0][1][1];
        // These lines assign row references rather than copying, so the shifted and unshifted
        // hiragana and cursor entries are the same arrays, and writing one changes the other.
        idKeyboard2[0] = idKeyboard[0]; // Japanese hiragana
        idKeyboard2[1][0] = R.xml.keyboard_qwerty_simeji_symbols_shift; // Symbol shifted
        idKeyboard2[2] = idKeyboard[2]; // Cursor

        // Only the QWERTY, QWERTY_EX, AZERTY and complex flick English layouts have shift
        // variants. Any other English id, such as simple flick or toggle, reuses the unshifted
        // layout.
        if (enid12key == R.xml.keyboard_simeji_alphabet_qwerty) {
            idKeyboard2[4][0] = R.xml.keyboard_simeji_alphabet_qwerty_shift;
        } else if ( enid12key == R.xml.keyboard_simeji_alphabet_qwerty_ex ) {
            idKeyboard2[4][0] = R.xml.keyboard_simeji_alphabet_qwerty_ex_shift;
        } else if ( enid12key == R.xml.keyboard_simeji_alphabet_azerty ) {
            idKeyboard2[4][0] = R.xml.keyboard_simeji_alphabet_azerty_shift;
        } else if ( enid12key == R.xml.keyboard_simeji_alphabet_flick_complex ) {
            idKeyboard2[4][0] = R.xml.keyboard_simeji_alphabet_flick_complex_shift;
        } else {
            idKeyboard2[4][0] = idKeyboard[4][0]; // English
        }

        /* Japanese qwerty keyboard */
        idKeyboard = mKeyboardResId[1][0][0][0];
        // The QWERTY type rows become aliases of the 12-key rows, so in portrait both keyboard
        // types resolve to the same layout ids.
        idKeyboard[0] = mKeyboardResId[1][0][1][0][0]; // Japanese hiragana
        idKeyboard[1] = mKeyboardResId[1][0][1][0][1]; // Symbol
        idKeyboard[2] = mKeyboardResId[1][0][1][0][2]; // Cursor
        idKeyboard[4] = mKeyboardResId[1][0][1][0][4]; // English

        /* Japanese qwerty shifted keyboard */
        idKeyboard2 = mKeyboardResId[1][0][0][1];
        idKeyboard2[0] = mKeyboardResId[1][0][1][1][0]; // Japanese hiragana
        idKeyboard2[1] = mKeyboardResId[1][0][1][1][1]; // Symbol
        idKeyboard2[2] = mKeyboardResId[1][0][1][1][2]; // Cursor
        idKeyboard2[4] = mKeyboardResId[1][0][1][1][4]; // English

        /* share the layouts with the other language */
        mKeyboardResId[0] = mKeyboardResId[1];        
    }
    
    /**
     * Reads "keyboard_ja_style" (default taken from a string resource) and resolves it as an XML
     * resource name in this package. The result is then normalised to the simple or complex
     * variant according to the keytop preferences, and mKeyboardTypeJa and mCurrentKeyboardType
     * are set. For example, a stored "keyboard_simeji_flick_complex" with "flick_simple_keytop"
     * unset reads that flag as true, picks the simple flick layout and writes true back.
     */
    private int getJaFullHiraganaPort(OpenWnn parent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(parent);
        //settings for ja12key
        SharedPreferences.Editor edit = sp.edit();
        String def = parent.getString(R.string.keyboard_simeji_ja_default_id);
        mKeyboardJaStyle = sp.getString("keyboard_ja_style", def);
        Logging.V(SimejiSoftKeyboard.class, "kbd_ja_style: " + mKeyboardJaStyle);
        int jaid12key = parent.getResources().getIdentifier(mKeyboardJaStyle, "xml", "com.talrabex.android.input.riyu");
        
        // getIdentifier returns 0 when no resource of that name exists, so an unknown or stale
        // style name falls back to the flick layout.
        if (jaid12key == 0) {
            jaid12key = R.xml.keyboard_simeji_flick;
        }
        
        // For toggle, the stored style only selects the family; "toggle_simple_keytop" (default
        // false) decides between simple and full keytops, and that flag is not written back.
        if (jaid12key == R.xml.keyboard_simeji_toggle || jaid12key == R.xml.keyboard_simeji_toggle_simple) {
            mKeyboardTypeJa = KeyboardType.TOGGLE;
            mCurrentKeyboardType = KEYBOARD_TYPES[1];
            if (sp.getBoolean("toggle_simple_keytop", false)) {
                jaid12key = R.xml.keyboard_simeji_toggle_simple;
            } else {
                jaid12key = R.xml.keyboard_simeji_toggle;
            }
        } else if (jaid12key == R.xml.keyboard_simeji_flick || jaid12key == R.xml.keyboard_simeji_flick_complex) {
            mKeyboardTypeJa = KeyboardType.FLICK;
            mCurrentKeyboardType = KEYBOARD_TYPES[1];
             // The flick keytop flag is written back with the value just read, so after this call
             // it is stored even if it was absent before.
             if (sp.getBoolean("flick_simple_keytop", true)) {
                 jaid12key = R.xml.keyboard_simeji_flick;
                 edit.putBoolean("flick_simple_keytop", true);
            } else {
                jaid12key = R.xml.keyboard_simeji_flick_complex;
                edit.putBoolean("flick_simple_keytop", false);
            }
        } else if (jaid12key == R.xml.keyboard_simeji_bell) {
            // "bell_simple_keytop" defaults to true, which keeps the plain bell layout and leaves
            // mKeyboardTypeJa unchanged. Only an explicit false switches to the complex bell
            // layout and sets the BELL type; both cases use the 12-key keyboard type.
            if (!sp.getBoolean("bell_simple_keytop", true)) {
                mKeyboardTypeJa = KeyboardType.BELL;
                mCurrentKeyboardType = KEYBOARD_TYPES[1];
                jaid12key = R.xml.keyboard_simeji_bell_complex;
            } else {
                mCurrentKeyboardType = KEYBOARD_TYPES[1];
            }
        }
        // Qwerty keyboard
        else if (jaid12key == R.xml.keyboard_simeji_qwerty_ja) {
            mKeyboardTypeJa = KeyboardType.QWERTY;
            mCurrentKeyboardType = KEYBOARD_TYPES[0];
        } else if (jaid12key == R.xml.keyboard_simeji_qwerty_ja_ex) {
            mKeyboardTypeJa = KeyboardType.QWERTYEX;
            mCurrentKeyboardType = KEYBOARD_TYPES[0];
        } else if (jaid12key == R.xml.keyboard_simeji_azerty_ja) {
            mKeyboardTypeJa = KeyboardType.AZERTY;
            mCurrentKeyboardType = KEYBOARD_TYPES[0];
        }
        // commit() writes synchronously, and runs even when no branch put anything into the
        // editor.
        edit.commit();
        return jaid12key;
    }
    
    /**
     * Resolves "keyboard_en_style" to an XML id and sets mKeyboardTypeEn. The zero check comes
     * after the type branches, so an unknown name matches none of them and then becomes QWERTY at
     * the fallback.
     */
    private int getJaHalfAlphabetPort(OpenWnn parent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(parent);
        SharedPreferences.Editor edit = sp.edit();
        mKeyboardEnStyle = sp.getString("keyboard_en_style", parent.getString(R.string.keyboard_simeji_en_default_id));
        Logging.V(SimejiSoftKeyboard.class, "kbd_en_style: " + mKeyboardEnStyle);
    
        int enid12key = parent.getResources().getIdentifier(mKeyboardEnStyle, "xml", "com.talrabex.android.input.riyu");
        if (enid12key == R.xml.keyboard_simeji_alphabet_flick
                || enid12key == R.xml.keyboard_simeji_alphabet_flick_complex) {
            mKeyboardTypeEn = KeyboardType.FLICK;
            // Unlike the Japanese flag, "flick_simple_keytop_en" defaults to false, so English
            // flick uses the complex layout unless the user has chosen simple keytops.
            if (sp.getBoolean("flick_simple_keytop_en", false)) {
                enid12key = R.xml.keyboard_simeji_alphabet_flick;
                edit.putBoolean("flick_simple_keytop_en", true);
            } else {
                enid12key = R.xml.keyboard_simeji_alphabet_flick_complex;
                edit.putBoolean("flick_simple_keytop_en", false);
            }
            
        } else if (enid12key == R.xml.keyboard_simeji_alphabet_toggle) {
            mKeyboardTypeEn = KeyboardType.TOGGLE;
        } else if (enid12key == R.xml.keyboard_simeji_alphabet_qwerty) {
            mKeyboardTypeEn = KeyboardType.QWERTY;
        } else if (enid12key == R.xml.keyboard_simeji_alphabet_qwerty_ex) {
            mKeyboardTypeEn = KeyboardType.QWERTYEX;
        } else if (enid12key == R.xml.keyboard_simeji_alphabet_azerty) {
            mKeyboardTypeEn = KeyboardType.AZERTY;
        }
        
        if (enid12key == 0) {
            enid12key = R.xml.keyboard_simeji_alphabet_qwerty;
            mKeyboardTypeEn = KeyboardType.QWERTY;
        }

        // Writes "flick_toggle" back with its own value (default true), so the key is stored after
        // this call either way.
        if ( sp.getBoolean("flick_toggle", true)) {
            edit.putBoolean("flick_toggle", true);
        } else {
            edit.putBoolean("flick_toggle", false);
        }

        edit.commit();
        return enid12key;
    }
    
    /**
     * The preference value is used unless mCurSymbolKeyboardType holds an override (anything other
     * than -1). A value of 0 selects the 12-key symbol layout, and any other value selects the
     * QWERTY symbols.
     */
    private int getSymbolPort(OpenWnn parent) {
        int symbol;
        int curSymbol;
        curSymbol = SimejiPreference.getSymbolKeyboardType(parent);
        if ( mCurSymbolKeyboardType != -1) {
            curSymbol = mCurSymbolKeyboardType;
        }
        
        if (curSymbol == 0) {
            symbol = R.xml.keyboard_12key_simeji_symbol_port;
        } else {
            symbol = R.xml.keyboard_qwerty_simeji_symbols;
        }
        
        return symbol;
    }
    
    /**
     * Fills the landscape slice of language 1 for keyboard type 0. The type 1 slot is then aliased
     * to that same subtree, and language 0 shares language 1, so every language and type reads one
     * landscape table.
     */
    private void initKeyboardResIdsLandscape(OpenWnn parent) {
        final int jaid12key = getJaFullHiraganaLand(parent);
        final int enid12key = getJaHalfAlphabetLand(parent);
        final int symbol = getSymbolLand(parent);

        // AZERTY and QWERTY_EX have their own landscape shift layouts. Everything else starts with
        // the QWERTY shift layout, including flick and toggle, which the block at the end
        // overrides.
        int shiftEnKey;
        if (enid12key == R.xml.keyboard_land_azerty_simeji_alphabet) {
            shiftEnKey = R.xml.keyboard_land_azerty_simeji_alphabet_shift;
        } else if (enid12key == R.xml.keyboard_land_qwerty_simeji_alphabet_ex) {
            shiftEnKey = R.xml.keyboard_land_qwerty_simeji_alphabet_ex_shift;
        } else {
            shiftEnKey = R.xml.keyboard_land_qwerty_simeji_alphabet_shift;
        }

        int[][] idKeyboard = mKeyboardResId[1][1][0][0];
        idKeyboard[0][0] = jaid12key; // Japanese hiragana
        idKeyboard[1][0] = symbol; // Symbol
        idKeyboard[2][0] = R.xml.keyboard_land_simeji_cursor; // Cursor
        idKeyboard[4][0] = enid12key; // English

        int[][] idKeyboard2 = mKeyboardResId[1][1][0][1];
        idKeyboard2[0] = idKeyboard[0];               // Japanese hiragana
        idKeyboard2[1][0] = R.xml.keyboard_land_qwerty_simeji_symbols_shift; // Symbol shifted
        idKeyboard2[2] = idKeyboard[2];               // Cursor
        idKeyboard2[4][0] = shiftEnKey; // English

        // After this aliasing, mKeyboardResId[1][1][1][1] is the same array as idKeyboard2 above,
        // so the overrides below change the shifted English entry that both keyboard types read.
        mKeyboardResId[1][1][1] = mKeyboardResId[1][1][0];
        mKeyboardResId[0] = mKeyboardResId[1];

        // Landscape flick and toggle English layouts replace the QWERTY shift default written
        // above. Complex flick gets its own shift layout, while simple flick and toggle reuse the
        // unshifted id, so shift has no effect on their layout.
        idKeyboard2 = mKeyboardResId[1][1][1][1];
        if ( enid12key == R.xml.keyboard_land_simeji_alphabet_flick_complex_right) {
            idKeyboard2[4][0] = R.xml.keyboard_land_simeji_alphabet_flick_complex_shift_right;
        } else if ( enid12key == R.xml.keyboard_land_simeji_alphabet_flick_complex_left) {
            idKeyboard2[4][0] = R.xml.keyboard_land_simeji_alphabet_flick_complex_shift_left;
        } else if ( enid12key == R.xml.keyboard_land_simeji_alphabet_flick_left) {
            idKeyboard2[4][0] = R.xml.keyboard_land_simeji_alphabet_flick_left;
        } else if ( enid12key == R.xml.keyboard_land_simeji_alphabet_flick_right) {
            idKeyboard2[4][0] = R.xml.keyboard_land_simeji_alphabet_flick_right;
        } else if ( enid12key == R.xml.keyboard_land_simeji_alphabet_toggle_left) {
            idKeyboard2[4][0] = R.xml.keyboard_land_simeji_alphabet_toggle_left;
        } else if ( enid12key == R.xml.keyboard_land_simeji_alphabet_toggle_right) {
            idKeyboard2[4][0] = R.xml.keyboard_land_simeji_alphabet_toggle_right;
        }
        
    }
    
    /**
     * Reads "keyboard_ja_style_land" and the handedness value "keyboard_ja_style_land_layout"
     * (default -1), and maps the portrait-named style to a landscape layout. Any handedness value
     * other than -1 or 2, for example 1, picks the left-hand layout.
     */
    private int getJaFullHiraganaLand(OpenWnn parent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(parent);
        //settings for ja12key
        SharedPreferences.Editor edit = sp.edit();
        String def = parent.getString(R.string.keyboard_simeji_ja_default_id_land);
        mKeyboardJaStyle = sp.getString("keyboard_ja_style_land", def);
        int ja_style = sp.getInt("keyboard_ja_style_land_layout", -1);
        Resources r = parent.getResources();
        int jaid12key = r.getIdentifier(mKeyboardJaStyle, "xml", "com.talrabex.android.input.riyu");
        
        // An unknown style name falls back to QWERTY here, not to flick as in portrait.
        if (jaid12key == 0) {
            jaid12key = R.xml.keyboard_simeji_qwerty_ja;
        }
        
        // layout -1 (unset) and 2 use the right-hand layout
        if (jaid12key == R.xml.keyboard_simeji_toggle || jaid12key == R.xml.keyboard_simeji_toggle_simple) {
            mKeyboardTypeJa = KeyboardType.TOGGLE;
            mCurrentKeyboardType = KEYBOARD_TYPES[1];
            if (ja_style == -1 || ja_style == 2) {
                jaid12key = R.xml.keyboard_land_simeji_toggle_right;
            } else {
                jaid12key = R.xml.keyboard_land_simeji_toggle_left;
            }
        } else if (jaid12key == R.xml.keyboard_simeji_flick || jaid12key == R.xml.keyboard_simeji_flick_complex) {
            mKeyboardTypeJa = KeyboardType.FLICK;
            mCurrentKeyboardType = KEYBOARD_TYPES[1];
            // Shares the "flick_simple_keytop" flag with the portrait method, so both orientations
            // use the same keytop choice.
            if (sp.getBoolean("flick_simple_keytop", true)) {
                if (ja_style == -1 || ja_style == 2) {
                    jaid12key = R.xml.keyboard_land_simeji_flick_right;
                } else {
                    jaid12key = R.xml.keyboard_land_simeji_flick_left;
                }
                edit.putBoolean("flick_simple_keytop", true);
            } else {
                if (ja_style == -1 || ja_style == 2) {
                    jaid12key = R.xml.keyboard_land_simeji_flick_complex_right;
                } else {
                    jaid12key = R.xml.keyboard_land_simeji_flick_complex_left;
                }
                edit.putBoolean("flick_simple_keytop", false);
            }
        }
        //Qwerty keyboard
        else if (jaid12key == R.xml.keyboard_simeji_qwerty_ja_ex) {
            jaid12key = R.xml.keyboard_land_qwerty_simeji_ja_ex;
            mKeyboardTypeJa = KeyboardType.QWERTYEX;
            mCurrentKeyboardType = KEYBOARD_TYPES[0];
            
        } else if (jaid12key == R.xml.keyboard_simeji_azerty_ja) {
            jaid12key = R.xml.keyboard_land_azerty_simeji_ja;
            mKeyboardTypeJa = KeyboardType.AZERTY;
            mCurrentKeyboardType = KEYBOARD_TYPES[0];
            
        } else {
            // Every id not matched above, including the bell layouts and plain QWERTY, ends up
            // here with the landscape QWERTY layout and keyboard type 0.
            mKeyboardTypeJa = KeyboardType.QWERTY;
            mCurrentKeyboardType = KEYBOARD_TYPES[0];
            jaid12key = R.xml.keyboard_land_qwerty_simeji_ja;
        }        
        
        edit.commit();
        return jaid12key;
    }
    
    /**
     * Landscape version of the English lookup, using "keyboard_en_style_land" and
     * "keyboard_en_style_land_layout". There is no separate zero check: an unknown name matches no
     * branch and lands in the QWERTY else-branch.
     */
    private int getJaHalfAlphabetLand(OpenWnn parent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(parent);
        String def = parent.getString(R.string.keyboard_simeji_en_default_id);
        mKeyboardEnStyle = sp.getString("keyboard_en_style_land", def);
        int en_style = sp.getInt("keyboard_en_style_land_layout", -1);
        Resources r = parent.getResources();
        int enid12key = r.getIdentifier(mKeyboardEnStyle, "xml", "com.talrabex.android.input.riyu");
        
        SharedPreferences.Editor edit = sp.edit();
        // AZERTY and QWERTY_EX map to their landscape layouts without handedness; flick and toggle
        // use -1 or 2 for right-hand and any other value for left-hand.
        if (enid12key == R.xml.keyboard_simeji_alphabet_azerty) {
            enid12key = R.xml.keyboard_land_azerty_simeji_alphabet;
            mKeyboardTypeEn = KeyboardType.AZERTY;
        } else if (enid12key == R.xml.keyboard_simeji_alphabet_qwerty_ex) {
            enid12key = R.xml.keyboard_land_qwerty_simeji_alphabet_ex;
            mKeyboardTypeEn = KeyboardType.QWERTYEX;
        } else if (enid12key == R.xml.keyboard_simeji_alphabet_flick
                || enid12key == R.xml.keyboard_simeji_alphabet_flick_complex) {
            mKeyboardTypeEn = KeyboardType.FLICK;
            if (sp.getBoolean("flick_simple_keytop_en", false)) {
                if (en_style == -1 || en_style == 2) {
                    enid12key = R.xml.keyboard_land_simeji_alphabet_flick_right;
                } else {
                    enid12key = R.xml.keyboard_land_simeji_alphabet_flick_left;
                }
                edit.putBoolean("flick_simple_keytop_en", true);
            } else {
                if (en_style == -1 || en_style == 2) {
                    enid12key = R.xml.keyboard_land_simeji_alphabet_flick_complex_right;
                } else {
                    enid12key = R.xml.keyboard_land_simeji_alphabet_flick_complex_left;
                }
                edit.putBoolean("flick_simple_keytop_en", false);
            }
        } else if (enid12key == R.xml.keyboard_simeji_alphabet_toggle) {
            mKeyboardTypeEn = KeyboardType.TOGGLE;
            if (en_style == -1 || en_style == 2) {
                enid12key = R.xml.keyboard_land_simeji_alphabet_toggle_right;
            } else {
                enid12key = R.xml.keyboard_land_simeji_alphabet_toggle_left;
            }
        } else {
            enid12key = R.xml.keyboard_land_qwerty_simeji_alphabet;
            mKeyboardTypeEn = KeyboardType.QWERTY;
        }
 
        // Writes "flick_toggle" back with its own value, default true, exactly as the portrait
        // method does.
        if ( sp.getBoolean("flick_toggle", true)) {
            edit.putBoolean("flick_toggle", true);
        } else {
            edit.putBoolean("flick_toggle", false);
        }
        edit.commit();

        
        return enid12key;
    }
   
    /**
     * Uses the same override rule as getSymbolPort: 0 gives the landscape 12-key symbol layout,
     * any other value the landscape QWERTY symbols.
     */
    private int getSymbolLand(OpenWnn parent) {
        int symbol;
        int curSymbol;
        curSymbol = SimejiPreference.getSymbolKeyboardType(parent);
        if ( mCurSymbolKeyboardType != -1) {
            curSymbol = mCurSymbolKeyboardType;
        }
        
        if (curSymbol == 0) {
            symbol = R.xml.keyboard_12key_simeji_symbol_land;
        } else {
            symbol = R.xml.keyboard_land_qwerty_simeji_symbols;
        }
        
        return symbol;   
    }

    /**
     * Called when the keyboard is closed: lets the key view clean up and removes any operation
     * hint, whether or not the view exists.
     */
    void onClosingKeyboard() {
        if ( mAbstractKeyboardView != null )
            mAbstractKeyboardView.onClosingKeyboard();
        hideOperationHint();
    }

    void onChangingKeyboard() {
        // Clearing the flag means the first key pressed on the new keyboard is not swallowed by
        // the one-shot drop in onKey.
        mDisableKeyInput = false;
        if ( mAbstractKeyboardView != null ) 
            mAbstractKeyboardView.onChangingKeyboard();
    }
    
    @Override
    public View initView(OpenWnn parent, int width, int height) {
        Logging.I(SimejiSoftKeyboard.class, "initView", String.valueOf(width), String.valueOf(height));
        // The superclass builds the view first; the rest only configures it. Wiring happens only
        // when the key view is an AbstractKeyboardView, and the skin branch also needs mWnn to be
        // OpenWnnSimeji for its cast.
        View it = super.initView(parent, width, height);
        if (mKeyboardView instanceof AbstractKeyboardView) {
            mAbstractKeyboardView = (AbstractKeyboardView) mKeyboardView;
            mAbstractKeyboardView.setSoftKeyboard(this, isJaFlick(), isEnFlick());
            ThemeManager.getInstance().init(mWnn.getApplicationContext());
            ITheme theme = ThemeManager.getInstance().getCurTheme();
            if ( theme.hasSkin() ) {
                setKeyboardBG(((OpenWnnSimeji)mWnn).isPortrateMode());
            } else {
                mKeyboardView.setBackgroundDrawable(theme.getKeyboardBackground(mWnn.getApplicationContext()));
            }
        }
        // In external English mode, key mode 4 is selected instead of the table layout.
        // resizeKbdSize then runs after whichever keyboard was chosen.
        if (!KeyboardManager.getInstance().isExtEnMode()) {
            SimejiKeyboard kbd = createCurrKeyboard();
            changeKeyboard(kbd);
        } else {
            changeKeyMode(4, false);
        }
        resizeKbdSize();
        return it;
    }

    @Override
    public void switchKeyboard() {
        // Shift is cleared before the superclass switch, so the keyboard chosen afterwards comes
        // from the unshifted slot.
        mShiftOn = KEYBOARD_SHIFTS[0];
        super.switchKeyboard();

        if ( mKeyboardView instanceof AbstractKeyboardView ) {
            mAbstractKeyboardView = (AbstractKeyboardView) mKeyboardView;
            mAbstractKeyboardView.setSoftKeyboard(this, isJaFlick(), isEnFlick());

            ThemeManager.getInstance().init(mWnn.getApplicationContext());
            ITheme theme = ThemeManager.getInstance().getCurTheme();
            if ( theme.hasSkin() ) {
                setKeyboardBG(((OpenWnnSimeji)mWnn).isPortrateMode());
            } else {
                mKeyboardView.setBackgroundDrawable(theme.getKeyboardBackground(mWnn.getApplicationContext()));
            }
        }
        if (!KeyboardManager.getInstance().isExtEnMode()) {
            SimejiKeyboard kbd = createCurrKeyboard();
            changeKeyboard(kbd);
        } else {
            changeKeyMode(4, false);
        }
        // After the same view wiring as initView, the input view's visibility is refreshed, the
        // preview flag is re-read and applied to the view, and any pending key drop is cancelled.
        mWnn.updateInputViewShown();
        
        mPreviewEnabled = PreferenceManager.getDefaultSharedPreferences(mWnn).getBoolean("popup_preview", true);
        if (mKeyboardView != null) {
            mKeyboardView.setPreviewEnabled(mPreviewEnabled);
        }
        
        mDisableKeyInput = false;
    }
    
    /**
     * Set preference parameters.
     * 
     * @param pref          The shared preference
     * @param editor        The editor information
     */
    @Override
    public void setPreferences(SharedPreferences pref, EditorInfo editor) {
        // The superclass reads its preferences first. Then the preview flag, the key modes allowed
        // for this editor's input type, the key view's own preferences and the vibrator are set.
        super.setPreferences(pref, editor);
        Logging.I(SimejiSoftKeyboard.class, "setPreferences");
        
        // set preview enable
        mPreviewEnabled = pref.getBoolean("popup_preview", true);
        setLimitKeyMode(editor.inputType);
        
        if (mKeyboardView instanceof AbstractKeyboardView) {
            AbstractKeyboardView kbd = (AbstractKeyboardView) mKeyboardView;
            kbd.setPreferences();
        }

        try {
            /* get settings about vibration */
            if (pref.getBoolean("key_vibration", false)) {
                // "vibrator" is the system service name also held in Context.VIBRATOR_SERVICE. If
                // the lookup throws, the exception is only logged and mVibrator keeps its previous
                // value.
                mVibrator = (Vibrator) mWnn.getSystemService("vibrator");
            } else {
                /*
                 * if the settings is shut off, make the vibrator null
                 */
                mVibrator = null;
            }
        } catch (Exception e) {
            Logging.D("NO VIBRATOR");
        }
    }
    
    public void setIndicatorJAJP(int resid) {
    	// Does nothing when there is no sub view; otherwise sets the language indicator text from
    	// the given string resource and applies the indicator color.
    	if (mSubView != null) {
    		TextView text = ((TextView) mSubView.findViewById(R.id.ja_en));
    		text.setText(resid);
    		text.setTextColor(mWnn.getResources().getColor(R.color.indicator_textcolor_ja_en));
    	}
    }
    
    /**
     * Picks the saved image for the current orientation. A missing file or a load failure (the
     * exception is printed) leaves bg null, and the theme's background for that orientation is
     * used instead.
     */
    public void setKeyboardBG(boolean isPortrate) {
        String name;
        if (isPortrate) {
            name = SAVED_PORT_BG_IMG_NAME;
        } else {
            name = SAVED_LAND_BG_IMG_NAME;        
        }
        AbstractKeyboardView kbd = (AbstractKeyboardView) mKeyboardView;
        Drawable bg = null;
        try {
            bg = loadBgImage(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bg != null) {
            if (mKeyboardView instanceof AbstractKeyboardView) {
                kbd.setBackgroundDrawable(bg);
            }
        } else {
            if ( mKeyboardView instanceof AbstractKeyboardView ) { 
                kbd.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getKeyboardBackground(mKeyboardView.getContext(), isPortrate));
            }
        }
    }
        
    /**
     * Load the background image. 
     * @param name background image name
     * @return the drawable data of the background image
     * @throws Exception
     */
    private Drawable loadBgImage(String name) throws Exception {
        // Returns null when the file does not exist. A theme that scales its background gets the
        // image loaded as is; otherwise the image is resized to the default keyboard's aspect
        // ratio. For example, a width of 1080 and a height of 600 give a ratio of 1.8.
        Logging.I(SimejiSoftKeyboard.class, "loadBgImage");
        Drawable drawable;
        File f;
        f = mWnn.getFileStreamPath(name);
        if ( !f.exists()) {
            drawable = null;
        } else {
            if(ThemeManager.getInstance().getCurTheme().isKeyboardBackgroundScaled()){
                drawable = ImageManager.getDrawableOld(f.getAbsolutePath(),false);
            }else{
                float keyboardWidth = KbdSizeAdjustUtils.getInstance().getKbdDefaultWidth();
                float keyboardHeight = KbdSizeAdjustUtils.getInstance().getKbdDefaultHeight();
                float KeyboardRatio = keyboardWidth / keyboardHeight;
                drawable = ImageManager.getResizeBitmapDrawable(f.getAbsolutePath(),KeyboardRatio);
            }
            Logging.D("-- create bg image");
        }
        
        return drawable;
    }
    
    private void setLimitKeyMode (int inputType) {
        // Only the text input class is examined. Password, visible password and email fields limit
        // key modes to {4, 5, 1, 0}, while URI fields only set preferred mode 4. This method only
        // assigns these two fields and never clears them, so other classes and variations leave
        // whatever was set before.
        switch (inputType & InputType.TYPE_MASK_CLASS) {
        case InputType.TYPE_CLASS_TEXT:
            switch (inputType & InputType.TYPE_MASK_VARIATION) {
            case InputType.TYPE_TEXT_VARIATION_PASSWORD:
            case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                mLimitedKeyMode = new int[] {4, 5, 1, 0};
                break;
            case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                mLimitedKeyMode = new int[] {4, 5, 1, 0};
                break;
            case InputType.TYPE_TEXT_VARIATION_URI:
                mPreferenceKeyMode = 4;
                break;
            default:
                break;
            }
            break;
        default:
            return;
        }
    }

    public boolean isPreviewEnabled() {
        return mPreviewEnabled;
    }

    /**
     * Used from paths where no soft keyboard view may exist. When the view is absent the call is
     * ignored; otherwise it is forwarded to the view, which is cast on the assumption that it is
     * an AbstractKeyboardView. The three methods below follow the same pattern.
     */
    public void onLeftKeyPress() {
        if (mKeyboardView == null) {
            // FIXME : NO SOFT KEYBOARD; HARD KEY PRESSED
            return;
        }
        AbstractKeyboardView kbd = (AbstractKeyboardView) mKeyboardView;
        kbd.onLeftKeyPress();
    }
    
    public void onCursorRightEdge() {
        if (mKeyboardView == null)
        // FIXME : NO SOFT KEYBOARD; HARD KEY PRESSED
            return;
        AbstractKeyboardView kbd = (AbstractKeyboardView) mKeyboardView;
        kbd.onCursorRightEdge();
    }

    public void setCandyKey() {
        if (mKeyboardView == null)
        // FIXME : NO SOFT KEYBOARD; HARD KEY PRESSED
            return;
        AbstractKeyboardView kbd = (AbstractKeyboardView) mKeyboardView;
        kbd.setCandyKey();
        
    }

    public void setNonCandyKey() {
        if (mKeyboardView == null)
        // FIXME : NO SOFT KEYBOARD; HARD KEY PRESSED
            return;
        AbstractKeyboardView kbd = (AbstractKeyboardView) mKeyboardView;
        kbd.setNonCandyKey();        
    }

    @Override
    public void nextKeyMode() {
        int keymode;
        if (mCurrentKeyMode == 0) {
            keymode = 4;
        } else if (mCurrentKeyMode == 4) {
            keymode = 0;
        } else {
            keymode = mPreservedKeyMode;

            // The first time the keyboard goes from symbol mode back to English while
            // "keyboard_qwerty_flick_status" (default true) is on, the English hint is scheduled
            // and its flag is saved. The hint is therefore tried only once, even if the popup
            // never actually shows.
            if (mCurrentKeyMode == 1
                    && keymode == 4
                    && !SimejiPreference
                    .getBooleanPreference(mWnn.getApplicationContext(), "key_popup_operation_hint_en", false)) {
                if (SimejiPreference.getBooleanPreference(mWnn.getApplicationContext(), "keyboard_qwerty_flick_status", true)) {
                    // The 200 ms delay makes the hint run after changeKeyMode below;
                    // showOperationHintEn requires isEnglishMode(), which is false while still in
                    // symbol mode.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showOperationHintEn();
                        }
                    }, 200);
                    SimejiPreference.save(mWnn.getApplicationContext(), "key_popup_operation_hint_en", true);
                }
            }

        }
        // The second argument is true only when returning to mode 0.
        changeKeyMode(keymode, keymode == 0 ? true : false);
    }

    @Override
    public void onPress(int primaryCode) {
        // Only sends a key-down feedback event to the listener, if one is set; the key code is not
        // used.
        if (mViewEventListener != null) {
            mViewEventListener.onFireFeedbackEvent(FeedbackManager.FeedbackEvent.KEY_DOWN);
        }

    }

    public void onPress() {
    }
    
    public void onPressBackspace() {
    }
    
    public void onPressEnter() {
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Every key press, including one dropped below, reports spent time and marks a key press.
        SceneFacade.getInstance().sendSpendTime();
        SceneFacade.getInstance().setKeyPressed(true);
        
        // The extra-key flag is set for codes -215, -214 and -100 and cleared for every other
        // code. This happens before the drop check, so even a dropped key updates it.
        if (primaryCode == -215 || primaryCode == -214 || primaryCode == -100) {
            CloudTranslationText.getInstance().setExKeyPress(true);
        } else {
            CloudTranslationText.getInstance().setExKeyPress(false);
        }
        // disable input if writing
        if (mDisableKeyInput) {
            // Exactly one key press is dropped for each time the flag is set; input then resumes.
            mDisableKeyInput = false;
            return;
        }
        switch(primaryCode) {
        case KEYCODE_SIMEJI_KATAKANA:
            // While text is being composed, this key converts it to katakana. With nothing
            // composed, it runs the face plus provider instead and counts a start from the QWERTY
            // keyboard.
            if ( !mNoInput ) {
                mWnn.onEvent(new OpenWnnSimejiEvent(OpenWnnSimejiEvent.CONVERT_KANA_KATAKANA));
            } else {
                PlusManager.getInstance().getPlus("com.talrabex.android.input.riyu.plus.provider.face").run();
                UserLog.addCount(UserLog.INDEX_START_KAOMOJI_FROM_QWERTY_KEYBOARD);
            }
            break;
        case KEYCODE_SIMEJI_REVERSE_CHAR:
            mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.SIMEJI_REVERSE_CHAR));
            break;
        case KEYCODE_SIMEJI_SYMBOL: {
            XmlLog.keyboardChangeStart();
            if (OpenWnn.tXmlLog != null) {
                OpenWnn.tXmlLog.saveSymbolInputStart(System.nanoTime());
            }
            
            // Whichever symbol engine is active has its stroke and history reset before the symbol
            // keyboard appears.
            if ( mWnn.getWnnEngine() instanceof SymbolSimejiList ) {
                ((SymbolSimejiList)mWnn.getWnnEngine()).resetStrokeAndHistory();
            } else if ( mWnn.getWnnEngine() instanceof SymbolList ) {
                ((SymbolList)mWnn.getWnnEngine()).resetStrokeAndHistory();
            }

            /*
             * change to the symbol keyboard.
             */
            if (mCurrentKeyMode == 0) {
                // Only modes 0 and 4 are saved as the return mode, so leaving symbol mode through
                // nextKeyMode goes back to hiragana or English, never to another transient mode.
                mPreservedKeyMode = mCurrentKeyMode;
            } else if (mCurrentKeyMode == 4) {
                mPreservedKeyMode = mCurrentKeyMode;
            }
            // The key mode changes before the engine is switched to symbol mode and before the
            // attached plus view is told to update with 1.
            changeKeyMode(1);
            mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CHANGE_MODE, OpenWnnJAJP.ENGINE_MODE_SYMBOL));
            mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.UPDATE_PLUS_ATTACH_VIEW, 1));

            XmlLog.keyboardChangeEndSB();
        }
        break;
        case KEYCODE_SIMEJI_SYMBOL_IN_CANDIDATES_FACE: 
        case KEYCODE_SIMEJI_SYMBOL_IN_CANDIDATES_JA:
        case KEYCODE_SIMEJI_SYMBOL_IN_CANDIDATES_EN:
        case KEYCODE_SIMEJI_SYMBOL_IN_CANDIDATES_NUM: 
            // Any composing text is committed first, so switching the candidate area to symbols
            // does not lose it.
            commitText();

            // Candidate keycodes map to a mode counted from the face key: FACE 4000 gives 0,
            // JA 4001 gives 1, EN 4003 gives 3, NUM 4004 gives 4 (mode + 4000 is the symbol counter
            // of UserLog). The EMOJI code 4002 is not among these cases and goes to the default
            // branch.
            int mode = primaryCode - KEYCODE_SIMEJI_SYMBOL_IN_CANDIDATES_FACE;

            mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CHANGE_SYMBOL_IN_CANDIDATES, mode));
            mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CHANGE_MODE, OpenWnnJAJP.ENGINE_MODE_SYMBOL));

            break;
        case KEYCODE_JP12_UP:
            mWnn.onEvent(INPUT_SOFT_KEY_DOWN_DPAD_UP);                  
            break;
        case KEYCODE_JP12_DOWN:
            mWnn.onEvent(INPUT_SOFT_KEY_DOWN_DPAD_DOWN);
            break;
        case KEYCODE_SIMEJI_MUSHROOM:
            // This code only increments a usage counter; no event is sent and the superclass is
            // not called.
            UserLog.addCount(UserLog.INDEX_NEWMUSHROOM);
            break;
        case KEYCODE_SIMEJI_MUSHROOM_DIRECT:
            mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.INVOKE_MUSHROOM));
            break;
        case KEYCODE_SIMEJI_SELECTION:
            // Each press flips the selection state, and setSelectStata sends the matching start or
            // stop event.
            setSelectStata(!mIsSelected);
            break;
        case KEYCODE_SIMEJI_COPY:
            // After a copy or cut, selection is turned off so the next selection press starts a
            // new selection.
            mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.PERFORM_COPY_ACTION));
            setSelectStata(false);
            break;
        case KEYCODE_SIMEJI_CUT:
            mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.PERFORM_CUT_ACTION));
            setSelectStata(false);
            break;
        case KEYCODE_SIMEJI_PASTE:
            mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.PERFORM_PASTE_ACTION));
            break;
        case KEYCODE_SIMEJI_CANDY:
            mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.INVOKE_CANDY));
            break;
        case KEYCODE_SIMEJI_EXT_EMOJI:
            // The emoji event is posted only when the external language package is active;
            // otherwise the key does nothing.
            if (KeyboardManager.getInstance().isExtApkLanguage()) {
                mWnn.onEvent(new OpenWnnSimejiEvent(OpenWnnSimejiEvent.SHOW_EXT_EMOJI));
            }
            break;
        case KEYCODE_SIMEJI_EN0:
        case KEYCODE_SIMEJI_EN1:
        case KEYCODE_SIMEJI_EN2:
        case KEYCODE_SIMEJI_EN3:
        case KEYCODE_SIMEJI_EN4:
        case KEYCODE_SIMEJI_EN5:
        case KEYCODE_SIMEJI_EN6:
        case KEYCODE_SIMEJI_EN7:
        case KEYCODE_SIMEJI_EN8:
        case KEYCODE_SIMEJI_EN9:
        case KEYCODE_SIMEJI_EN10:
        case KEYCODE_SIMEJI_JA0:
        case KEYCODE_SIMEJI_JA1:
        case KEYCODE_SIMEJI_JA2:
        case KEYCODE_SIMEJI_JA3:
        case KEYCODE_SIMEJI_JA4:
        case KEYCODE_SIMEJI_JA5:
        case KEYCODE_SIMEJI_JA6:
        case KEYCODE_SIMEJI_JA7:
        case KEYCODE_SIMEJI_JA8:
        case KEYCODE_SIMEJI_JA9:
        case KEYCODE_SIMEJI_JA10:
            break;
        case -218:    
            super.onKey(primaryCode, keyCodes);
            // After the superclass handles code -218, replaceKeyInLeftProcess(false) is called
            // when mWnn is OpenWnnSimeji.
            if ( mWnn instanceof OpenWnnSimeji ) {
                ((OpenWnnSimeji)mWnn).replaceKeyInLeftProcess(false);
            }
            break;
        case -214:    
            if ( mKeyboardView instanceof BellKeyboardView ) {
                /** Handle the delete process firstly in BellKeyboardView. */
                if ( ((BellKeyboardView)mKeyboardView).firstTap(true) ) {
                    break;
                }
            }
            // Reached only when the bell view did not consume the tap. A delete is counted when
            // security mode is on, and the delete key event is then sent to the engine in every
            // case.
            if (ThemeManager.getInstance().getSecurityMode()) {
                UserLog.addCount(UserLog.INDEX_SECURITY_BACK_NUM);//item : keyboard_theme_pay_delete_press
            }
            mWnn.onEvent(INPUT_SOFT_KEY_DOWN_DEL_EVENT);
            break;
        case -230:
            super.onKey(primaryCode, keyCodes);
            break;
        case -114:
            super.onKey(primaryCode, keyCodes);
            break;
        case 10000:
            // Commits composing text, switches the engine to symbol mode and then supplies a fixed
            // list of fifteen characters as symbol candidates; the list capacity matches the
            // fifteen entries added.
            commitText();
            mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CHANGE_MODE, OpenWnnJAJP.ENGINE_MODE_SYMBOL));
            ArrayList<String> moji_list = new ArrayList<String>(15);
            
            moji_list.add("\u3042");
            moji_list.add("\u3044");
            moji_list.add("\u3046");
            moji_list.add("\u3048");
            moji_list.add("\u304a");
            moji_list.add("\u304b");
            moji_list.add("\u304d");
            moji_list.add("\u304f");
            moji_list.add("\u3051");
            moji_list.add("\u3053");
            moji_list.add("\u3041");
            moji_list.add("\u3043");
            moji_list.add("\u3045");
            moji_list.add("\u3047");
            moji_list.add("\u3049");
            
            mWnn.onEvent(new OpenWnnSimejiEvent(OpenWnnSimejiEvent.SET_SYMBOL_CANDIDATE, moji_list));
            break;
        default:
            super.onKey(primaryCode, keyCodes);
            break;
        }
    }
    

    /**
     * set cursor shift key and sym to abc keyboard
     */
    public void setCursorKeyboard() {
        // Saves the return mode in the same way as the symbol key, turns off key replacement on
        // the view and switches to key mode 2, the cursor layout. mAbstractKeyboardView must
        // already be set, or this call fails.
        if (mCurrentKeyMode == 0) {
            mPreservedKeyMode = mCurrentKeyMode;
        } else if (mCurrentKeyMode == 4) {
            mPreservedKeyMode = mCurrentKeyMode;
        }
        
        mAbstractKeyboardView.setKeyReplacement(false);

        changeKeyMode(2);
    }

    public void setSelectStata(boolean isSelected) {
        // With no input method attached, neither the flag nor any event is changed.
        if (mWnn != null ) {
            mIsSelected = isSelected;
            if (isSelected) {
                mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.PERFORM_START_SELECTING_ACTION));
            } else {
                mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.PERFORM_STOP_SELECTING_ACTION));
            }
        }
       
    }

    public void changeKeyboardToSymbol() {        
        // Bypasses the layout table and builds a fresh keyboard from a fixed bottom symbol layout
        // on each call.
        changeKeyboard(new SimejiKeyboard(mWnn, R.xml.keyboard_symbol_bottom));
    }

    public SimejiKeyboard getHiraganaKeyboard() { 
        // Reads the unshifted, variant 0 hiragana entry for the current language, orientation and
        // type. A value of 0 means no layout was stored there, for example when createKeyboards
        // ran with the hardware keyboard exposed right after allocating the table. Each call
        // builds a new keyboard object.
        int id = mKeyboardResId[mCurrentLanguage][mDisplayMode][mCurrentKeyboardType][0][0][0];
        return id == 0 ? null : new SimejiKeyboard(mWnn, id);
    }

    public SimejiKeyboard getCursorKeyboard() {
        // Same lookup as getHiraganaKeyboard, but for key mode 2, the cursor layout.
        int id = mKeyboardResId[mCurrentLanguage][mDisplayMode][mCurrentKeyboardType][0][2][0];
        return id == 0 ? null : new SimejiKeyboard(mWnn, id);
        
    }
    
    public int getCursorKeyboardResId() {
        // Returns the raw cursor layout id, which is 0 when none was stored.
        return mKeyboardResId[mCurrentLanguage][mDisplayMode][mCurrentKeyboardType][0][2][0];
    }

    private boolean isJaFlick() {
        // Compares the stored style string, not the resolved layout id, so a stored complex flick
        // style returns false here.
        return mKeyboardJaStyle != null && mKeyboardJaStyle.equals(KEYBOARD_SIMEJI_FLICK);
    }
    
    public boolean isEnToggle() {
        return mKeyboardEnStyle != null && mKeyboardEnStyle.equals(KEYBOARD_ALPHABET_SIMEJI_TOGGLE);
    }
    public boolean isEnFlick() {
        return mKeyboardEnStyle != null && mKeyboardEnStyle.equals(KEYBOARD_ALPHABET_SIMEJI_FLICK);
    }
    
    public boolean isQwerty() {
        return mKeyboardEnStyle != null && mKeyboardEnStyle.equals(KEYBOARD_ALPHABET_SIMEJI_QWERTY);        
    }

    /**
     * True only when the English and the Japanese styles are both QWERTY, QWERTY_EX or AZERTY; a
     * null style counts as not full. The non-short-circuit & gives the same result as && for these
     * two booleans.
     */
    public boolean isAllFullKeyboard() {
        boolean isEnFull = false;
        boolean isJaFull = false;
        if (mKeyboardEnStyle != null && (
                mKeyboardEnStyle.equals(KEYBOARD_ALPHABET_SIMEJI_QWERTY) ||
                mKeyboardEnStyle.equals(KEYBOARD_ALPHABET_SIMEJI_QWERTY_EX) ||
                mKeyboardEnStyle.equals(KEYBOARD_ALPHABET_SIMEJI_AZERTY) )
                ) {
            isEnFull = true;
        } 
        if (mKeyboardJaStyle != null && (mKeyboardJaStyle.equals(KEYBOARD_JA_SIMEJI_QWERTY) ||
                mKeyboardJaStyle.equals(KEYBOARD_JA_SIMEJI_QWERTY_EX) ||
                mKeyboardJaStyle.equals(KEYBOARD_JA_SIMEJI_AZERTY))) {
            isJaFull = true;
        }

        return isEnFull&isJaFull;
    }

    public boolean isHardKeyboardHidden(){
        return mHardKeyboardHidden;
    }
    
    public void showCopyLayout() {
        // Commits composing text. Outside symbol mode it also clears the candidates and puts the
        // key view into its no-input cursor state before the shared copy-and-paste container is
        // shown and handed to the copy manager.
        commitText();
        
        OpenWnn wnn = mWnn;

        // clear candidates.
        if (!wnn.isSymbolMode()) {
            wnn.getCandidatesViewManager().clearCandidates();
            AbstractKeyboardView kv = (AbstractKeyboardView) getKeyboardView();
            if (kv != null) {
                kv.onCursorNoInput();
            }
        }
        
        CopyAndPasteManager copyAndPasteManager = CopyAndPasteManager.getInstance();
        mCopyAndPasteLayout.setVisibility(View.VISIBLE);
        copyAndPasteManager.attachLayout(mCopyAndPasteLayout, wnn);
    }
    
    public void showExtEmojiLayout() {
        // Uses the same container as the copy layout, clears candidates whether or not symbol mode
        // is on, and attaches a new EmojiManager on every call.
        commitText();
        
        mWnn.getCandidatesViewManager().clearCandidates();
        
        EmojiManager extEmojiManager = new EmojiManager();
        mCopyAndPasteLayout.setVisibility(View.VISIBLE);
        extEmojiManager.attachLayout(mCopyAndPasteLayout, mWnn);

       
    }

    public void setSlideInfoStatus(boolean isShow){
    }
    
    public String getJaStyle(){
        
        return mKeyboardJaStyle;
    }
    public String getEnStyle(){
        
        return mKeyboardEnStyle;
    }
    public String getNumStyle(){
        
        return mKeyboardNumStyle;
    }
    
    public void setKeyInputStatus(boolean isDisable) {
        // Passing true makes onKey drop the next key press, after which input resumes.
        mDisableKeyInput = isDisable;
    }

    /**
     * Builds and shows the popup only if none exists, so repeated calls while it is open do
     * nothing. ColorDrawable(0) gives a fully transparent background. The popup is anchored at the
     * bottom left of the keyboard view, shifted by the device-specific offset, and sized to the
     * total keyboard width and the maximum available height plus the popup's own top margin.
     */
    public void showHeightAdjustLayout() {
        if (mHeightAdjustPopupWindow == null) {
            int offsetY = KbdSizeAdjustUtils.getInstance().getViewOffsetYOnSpecialDevice(mWnn);
            mHeightAdjustPopupWindow = new HeightAdjustPopupWindow(mWnn);
            mHeightAdjustPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            HeightAdjustView v = (HeightAdjustView) (mWnn.getLayoutInflater().inflate(R.layout.keyboard_height_adjust_layout, null));
            v.setOnHeightAdjustDrawListener(mHeightAdjustPopupWindow);
            mHeightAdjustPopupWindow.setOutsideTouchable(true);
            mHeightAdjustPopupWindow.setContentView(v);
            mHeightAdjustPopupWindow.setOpenWnnSimeji(mWnn);
            mHeightAdjustPopupWindow.showAtLocation(mWnn.mInputViewManager.getKeyboardView(),
                    Gravity.LEFT | Gravity.BOTTOM, 0, offsetY + 0);
            mHeightAdjustPopupWindow.update(KbdSizeAdjustUtils.getInstance().getKbdTotalWidth(),
                    KbdSizeAdjustUtils.getInstance().getKbdAvailableHeightMax()
                        + mHeightAdjustPopupWindow.getTopMargin());
            mHeightAdjustPopupWindow.onShow();
        }
    }
    
    public void hideHeightAdjustLayout() {
        // Only a popup that is currently showing is hidden and cleared; onHide runs before
        // dismiss.
        if (mHeightAdjustPopupWindow != null && mHeightAdjustPopupWindow.isShowing()) {
            mHeightAdjustPopupWindow.onHide();
            mHeightAdjustPopupWindow.dismiss();
            mHeightAdjustPopupWindow = null;
        }
    }
    
    public boolean isHeightAdjustLayoutShowed() {
        return mHeightAdjustPopupWindow != null && mHeightAdjustPopupWindow.isShowing();
    }
    
    public void showAlignAdjustLayout() {
        // The view becomes visible before its onShow hook runs; hiding makes it GONE before onHide
        // runs.
        mAlignAdjustLayout.setVisibility(View.VISIBLE);
        mAlignAdjustLayout.onShow();
    }
    
    public void hideAlignAdjustLayout() {
        mAlignAdjustLayout.setVisibility(View.GONE);
        mAlignAdjustLayout.onHide();
    }

    @Override
    public void setViewEventListener(ViewEventListener listener) {
        mViewEventListener = listener;
    }

    public void showOperationHintJa2En() {
        // Shows only when no hint is up, the input view and the key view are visible, the keyboard
        // is in hiragana or English mode, a keyboard is loaded, and the overlay view is not
        // visible. The popup covers the screen width and the keyboard height. Its flag is saved
        // and the count recorded only after it is shown; a failure prints the exception and leaves
        // the flag unset.
        if (!isOperationHintShowed() && mWnn.isInputViewShown() && getKeyboardView().isShown()
                && getKeyboardView().getWindowVisibility() == View.VISIBLE
                && (isHiraganaMode() || isEnglishMode()) && mCurrentKeyboard != null) {
            View v = getKeyboardFrame().findViewById(R.id.keyboard_overlay_view);
            if (v.getVisibility() != View.VISIBLE) {
                int offsetY = KbdSizeAdjustUtils.getInstance().getViewOffsetYOnSpecialDevice(mWnn);
                mOperationHintPopupWindow = new OperationHintJa2EnPopupWindow(mWnn.getApplicationContext(), mCurrentKeyboard);
            
                try {
                    mOperationHintPopupWindow.showAtLocation(getKeyboardView(),
                            Gravity.LEFT | Gravity.BOTTOM, 0, offsetY + 0);
                    DisplayMetrics dm = mWnn.getResources().getDisplayMetrics();
                    mOperationHintPopupWindow.update(dm.widthPixels, mKeyboardView.getHeight());
            
                    SimejiPreference
                        .save(mWnn.getApplicationContext(), "key_popup_operation_hint_ja2en", true);
                    UserLog.addCount(UserLog.INDEX_OPERATION_HINT_JA2EN_SHOW);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
        
    public void showOperationHintEn() {
        // Requires the raw English style to be QWERTY and English mode to be active. The popup
        // height is 1.8 times the keyboard height, so a 500 px keyboard gives 900 px. The
        // shown-once flag is saved by nextKeyMode, not here.
        if (!isOperationHintShowed() && isQwerty() && isEnglishMode()
                && mCurrentKeyboard != null && getKeyboardView().getWindowVisibility() == View.VISIBLE) {
            int offsetY = KbdSizeAdjustUtils.getInstance().getViewOffsetYOnSpecialDevice(mWnn);
            mOperationHintPopupWindow = new OperationHintEnPopupWindow(mWnn.getApplicationContext(), mCurrentKeyboard);
            
            try {
                mOperationHintPopupWindow.showAtLocation(getKeyboardView(),
                        Gravity.LEFT | Gravity.BOTTOM, 0, offsetY + 0);
                DisplayMetrics dm = mWnn.getResources().getDisplayMetrics();
                mOperationHintPopupWindow.update(dm.widthPixels, (int) (mKeyboardView.getHeight()*1.8));
            
                UserLog.addCount(UserLog.INDEX_OPERATION_HINT_EN_SHOW);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public void showOperationHintArrow() {
        // Only in kana mode, and it returns before creating a popup when the second candidate
        // width is 0. The popup is given half the dimension value. Its height adds the full
        // dimension in portrait but half of it in landscape: with a 100 px dimension and a 600 px
        // keyboard, that is 700 px in portrait and 650 px in landscape.
        if (!isOperationHintShowed() && getkeyboardmode() == 0/*kana mode*/
                && mCurrentKeyboard != null) {
            int offsetY = KbdSizeAdjustUtils.getInstance().getViewOffsetYOnSpecialDevice(mWnn);
            int candwidth = (int) mWnn.getResources().getDimension(R.dimen.conpane_height);
            TextCandidatesViewManager tcvm = (TextCandidatesViewManager)mWnn.getCandidatesViewManager();
            int w1 = tcvm.getFirstCandidateViewWidth();
            int w2 = tcvm.getSecondCandidateViewWidth();
            if (w2 == 0) // not enough candidate view width
                return;
            mOperationHintPopupWindow = new OperationHintArrowPopupWindow(mWnn.getApplicationContext(), mCurrentKeyboard, w1, w2, candwidth/2);
            
            try {
                mOperationHintPopupWindow.showAtLocation(getKeyboardView(),
                        Gravity.LEFT | Gravity.BOTTOM, 0, offsetY + 0);
                if (mWnn.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    candwidth /= 2;
                DisplayMetrics dm = mWnn.getResources().getDisplayMetrics();
                mOperationHintPopupWindow.update(dm.widthPixels, mKeyboardView.getHeight() + candwidth);
            
                SimejiPreference
                    .save(mWnn.getApplicationContext(), "key_popup_operation_hint_arrow", true);
                UserLog.addCount(UserLog.INDEX_OPERATION_HINT_ARROW_SHOW);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public void hideOperationHint() {
        // Errors from dismiss are ignored, and the field is cleared in every case, so the next
        // show call can create a new popup.
        if (isOperationHintShowed()) {
            try {
                mOperationHintPopupWindow.dismiss();
            } catch (Exception ex) {}
        }
        mOperationHintPopupWindow = null;
    }
    
    public boolean isOperationHintShowed() {
        // A popup that was created but failed to show counts as not shown, so the show methods can
        // replace it.
        return mOperationHintPopupWindow != null && mOperationHintPopupWindow.isShowing(); 
    }

    @Deprecated
    public void refreshHotmark() {
    }
}

package jp.co.cymera.openwnn;

import android.view.KeyEvent;

/**
 * An event sent to OpenWnn.onEvent. Codes 0xF0000000 to 0xF0000020 belong to the framework;
 * OpenWnnSimejiEvent uses 0xF0000021 and up.
 */
public class OpenWnnEvent {
    /** Input a character (chars[0]) */
    public static final int INPUT_CHAR = 0xF0000001;
    /** Toggle a character (chars holds the toggle table) */
    public static final int TOGGLE_CHAR = 0xF0000002;
    /** Show the candidates in the normal view */
    public static final int LIST_CANDIDATES_NORMAL = 0xF0000003;
    /** Show the candidates in the full view */
    public static final int LIST_CANDIDATES_FULL = 0xF0000004;
    /** Convert the composing text (space) */
    public static final int CONVERT = 0xF0000005;
    /** Commit the composing text as typed */
    public static final int COMMIT_COMPOSING_TEXT = 0xF0000006;
    /** Change the last character to its next dakuten / handakuten / small form */
    public static final int REPLACE_CHAR = 0xF0000007;
    /** A candidate was selected (word) */
    public static final int SELECT_CANDIDATE = 0xF000000B;
    /** A key of the hard keyboard (keyEvent) */
    public static final int INPUT_KEY = 0xF000000D;
    /** A key of the soft keyboard (keyEvent) */
    public static final int INPUT_SOFT_KEY = 0xF000000E;
    /** Change the mode (mode) */
    public static final int CHANGE_MODE = 0xF000000F;
    /** Add a word to the user dictionary (word) */
    public static final int ADD_WORD = 0xF0000016;
    /** Redisplay the candidates */
    public static final int UPDATE_CANDIDATE = 0xF0000019;

    public int code;
    public int mode;
    public char[] chars;
    public KeyEvent keyEvent;
    public WnnWord word;

    public OpenWnnEvent(int code) {
        this.code = code;
    }

    public OpenWnnEvent(int code, int mode) {
        this.code = code;
        this.mode = mode;
    }

    public OpenWnnEvent(int code, char c) {
        this.code = code;
        this.chars = new char[] { c };
    }

    public OpenWnnEvent(int code, char[] chars) {
        this.code = code;
        this.chars = chars;
    }

    public OpenWnnEvent(int code, KeyEvent ev) {
        this.code = code;
        this.keyEvent = ev;
    }

    /** A hard key event */
    public OpenWnnEvent(KeyEvent ev) {
        this(INPUT_KEY, ev);
    }

    public OpenWnnEvent(int code, WnnWord word) {
        this.code = code;
        this.word = word;
    }

    /** ADD_WORD: words go to the user dictionary whatever the type */
    public OpenWnnEvent(int code, int dictionaryType, WnnWord word) {
        this(code, word);
    }
}

/*
 * Implements two-tap input on keys accepted by isSimejiActionJAKey. The first tap picks a row from
 * the key's masked code, the second picks a column, and the resulting character is sent to the
 * input method. When mSwitchBellKeytopOn is set, the first tap saves the current keyboard and
 * swaps in one of ten prebuilt row keyboards; the second tap takes the character from the key
 * label and restores the saved keyboard. Otherwise both indexes look up NIKO_TOUCH_LABEL.
 * mBaseState is true while a first tap is awaited, and setKeyboard keeps that state across swaps
 * to the row keyboards.
 */
package com.talrabex.android.input.riyu.kbd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.SimejiSoftKeyboard;
import com.talrabex.android.input.riyu.util.Logging;

import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;
import jp.co.cymera.openwnn.OpenWnnEvent;

public class BellKeyboardView extends AbstractENKeyboardView {
    /**
     * One shared event object is reused, and its first char is overwritten before each send.
     */
    private static final OpenWnnEvent INPUT_ALPHABET_EVENT = new OpenWnnEvent(OpenWnnSimejiEvent.INPUT_ALPHABET, ' ');
    private static final int KEYBOARD_LEN = 10;
    private static final String TAG = "BellKeyboardView";
    private final SimejiKeyboard[] kbd = new SimejiKeyboard[KEYBOARD_LEN];
    /**
     * The row is picked by the first tap's masked code and the column by the second, so both codes
     * must be 0 to 9.
     */
    private static final char [] [] NIKO_TOUCH_LABEL = new char[][]{
        {'0', '\u308f', '\u3092', '\u3093', '\u3001', '\u3002', '\u30fc', '\u30fb', '\uff01', '\uff1f' },
        {'1', '\u3042', '\u3044', '\u3046', '\u3048', '\u304a', '\uff0e', '\u30fc', '\uff20', '\uff3f'},
        {'2', '\u304b', '\u304d', '\u304f', '\u3051', '\u3053', '\u3000', 'a', 'b', 'c'},
        {'3', '\u3055', '\u3057', '\u3059', '\u305b', '\u305d', '\u3000', 'd', 'e', 'f'},
        {'4', '\u305f', '\u3061', '\u3064', '\u3066', '\u3068', '\u3063', 'g', 'h', 'i'},
        {'5', '\u306a', '\u306b', '\u306c', '\u306d', '\u306e', (char)32, 'j', 'k', 'l'},
        {'6', '\u306f', '\u3072', '\u3075', '\u3078', '\u307b', '\u3000', 'm', 'n', 'o'},
        {'7', '\u307e', '\u307f', '\u3080', '\u3081', '\u3082', 'p', 'q', 'r', 's'},
        {'8', '\u3084', '\u3086', '\u3088', '\u3083', '\u3085', '\u3087', 't', 'u', 'v'},
        {'9', '\u3089', '\u308a', '\u308b', '\u308c', '\u308d', 'w', 'x', 'y', 'z'}
        };
    private int mIndex0;
    private boolean mBaseState = true;
    private AbstractKeyboardView.ReplaceKey mMushroomKey;
    private SimejiKeyboard mPreservedKeyboard;
    /**
     * Index i holds the row keyboard for masked code i, matching the table rows.
     */
    private void createBellKeybaords(Context context) {
        kbd[0] = new SimejiKeyboard(context, R.xml.keyboard_simeji_bell_0);
        kbd[1] = new SimejiKeyboard(context, R.xml.keyboard_simeji_bell_1);
        kbd[2] = new SimejiKeyboard(context, R.xml.keyboard_simeji_bell_2);
        kbd[3] = new SimejiKeyboard(context, R.xml.keyboard_simeji_bell_3);
        kbd[4] = new SimejiKeyboard(context, R.xml.keyboard_simeji_bell_4);
        kbd[5] = new SimejiKeyboard(context, R.xml.keyboard_simeji_bell_5);
        kbd[6] = new SimejiKeyboard(context, R.xml.keyboard_simeji_bell_6);
        kbd[7] = new SimejiKeyboard(context, R.xml.keyboard_simeji_bell_7);
        kbd[8] = new SimejiKeyboard(context, R.xml.keyboard_simeji_bell_8);
        kbd[9] = new SimejiKeyboard(context, R.xml.keyboard_simeji_bell_9);
    }
    public BellKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createBellKeybaords(context);
    }
    @Override
    protected ReturnProcess processActionDown(int x, int y, Keyboard.Key key) {
        if (isSimejiActionJAKey(key)) {
            return ReturnProcess.BREAK;
        }
        return ReturnProcess.NONE;
    }
    @Override
    protected boolean processActionMove(MotionEvent me) {
        return false;
    }
    @Override
    protected ReturnProcess processActionUp(int x, int y, Keyboard.Key key) {
        char c = ' ';
        Logging.I(BellKeyboardView.class, "processActionUp");
        if (isSimejiActionJAKey(key)) {
            if (mBaseState) {
                // first tap selects the row, second tap selects the character
                if (mSwitchBellKeytopOn) {
                    int key0 = maskedCodeJA(key.codes[0]);
                    mPreservedKeyboard = mSoftKeyboard.getCurrentKeyboard();
                    mSoftKeyboard.changeKeyboard(kbd[key0]);
                } else if(isSimejiActionJAKey(key)){
                    mIndex0 = maskedCodeJA(key.codes[0]);
                }
                mBaseState = false;
            } else {
                if (mSwitchBellKeytopOn) {
                    mSoftKeyboard.changeKeyboard(mPreservedKeyboard);
                    c = (key.label != null) ? key.label.charAt(0) : ' ';
                } else {
                    int index1 = maskedCodeJA(key.codes[0]);
                    // Example: a first tap with masked code 3 and a second with masked code 2 read
                    // NIKO_TOUCH_LABEL[3][2].
                    c = NIKO_TOUCH_LABEL[mIndex0][index1];
                }
                // Alphabet characters go through the alphabet event and clear the commit info; any
                // other character goes through the plain character event.
                if (isAlphabet(c)) {
                    INPUT_ALPHABET_EVENT.chars[0] = c;
                    mWnn.onEvent(INPUT_ALPHABET_EVENT);
                    mWnn.clearCommitInfo();
                } else {
                    INPUT_CHAR_EVENT.chars[0] = c;
                    mWnn.onEvent(INPUT_CHAR_EVENT);
                }
                mBaseState = true;
            }
            return ReturnProcess.BREAK;
        } else {
            // A tap on any other key returns to the hiragana keyboard when keytop switching is on,
            // without changing mBaseState.
            if (mSwitchBellKeytopOn) {
                mSoftKeyboard.changeKeyboard(mSoftKeyboard.getHiraganaKeyboard());
            }
            return ReturnProcess.NONE;
        }
    }
    /**
     * Returns true only while a second tap is awaited, and then sets mBaseState to flags; while
     * waiting for a first tap it returns false and changes nothing.
     */
    public boolean firstTap(boolean flags) {
        boolean isFirstTap = false;
        if(mBaseState){
            isFirstTap = false;
        } else {
            isFirstTap = true;
            mBaseState = flags;
        }
        return isFirstTap;
    }
    /**
     * Matches kb by resource id against the ten row keyboards, so kb must be non-null.
     */
    private final boolean tempKeyboard(SimejiKeyboard kb) {
        boolean isUtil = false;
        for (int i = 0; i < KEYBOARD_LEN; i++) {
            if (kb.mResId == kbd[i].mResId) {
                isUtil = true;
                break;
            }
        }
        return isUtil;
    }
    @Override
    public void setSoftKeyboard(SimejiSoftKeyboard softKeyboard, boolean isJaFlick, boolean isEnFlick) {
        super.setSoftKeyboard(softKeyboard, isJaFlick, isEnFlick);
        mWnn.enableReplaceKey(true);
    }
    @Override
    public void setKeyboard(SimejiKeyboard keyboard) {
        Logging.D(TAG, "setKeyboard "+count++);
        // Each call runs the parent's setKeyboard, which closes the popups and picks a new event
        // processor, even for a swap to a row keyboard.
        if (tempKeyboard(keyboard)) {
            super.setKeyboard(keyboard, false);
        } else {
            super.setKeyboard(keyboard, true);
            mBaseState = true;
        }
    }
}

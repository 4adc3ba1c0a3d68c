/*
 * A QWERTY view for Japanese input built on AbstractENKeyboardView. Its touch down and move hooks
 * do nothing, and touch up may swallow a key that the input check rejects. On hiragana layouts of
 * at most 20 keys, cursor events swap key slot 9 between the right-arrow replacement and a
 * mushroom key. On layouts with more than 20 keys, slot 20 switches between a candy key and the
 * katakana key. setSoftKeyboard enables key replacement in mWnn after the base setup.
 */
package com.talrabex.android.input.riyu.kbd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.SimejiSoftKeyboard;
import com.talrabex.android.input.riyu.util.Logging;

import java.util.List;

import jp.obdanor.simeji.keyboard.Keyboard;

public class QwertyJaKeyboardView extends AbstractENKeyboardView {

    private AbstractKeyboardView.ReplaceKey mMushroomKey;

    /***********
    * initialize
    */
    public QwertyJaKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Puts the right-arrow replacement into key slot 9.
        mRightArrowKey.index = 9;
    }


    @Override
    protected AbstractKeyboardView.ReturnProcess processActionDown(final int x, final int y, Keyboard.Key key) {
        return AbstractKeyboardView.ReturnProcess.NONE;
    }

    @Override
    protected boolean processActionMove(final MotionEvent me){
        return false;
    }

    @Override
    protected AbstractKeyboardView.ReturnProcess processActionUp(final int x, final int y, final Keyboard.Key key) {
        // When the input check is on, the key's first code is cast to a char and tested with
        // isSafe against the unconverted alphabet. A rejected key returns RETURN_TRUE and is not
        // input.
        if (mInputVerifierOn) {
            if (key != null) {
                StringBuilder alph = mWnn.getNonConvertedAlphabets();
                if (alph != null) {
                    char next = (char) key.codes[0];
                    if (!isSafe(alph, next)) {
                        return AbstractKeyboardView.ReturnProcess.RETURN_TRUE;//これ以上伝わらない
                    }
                }
            }
        }
        return AbstractKeyboardView.ReturnProcess.NONE;
    }



    /************
    *View interface
    */
    /**
     * キー変更を反映
     */
    @Override
    public void onLeftKeyPress() {
        // Runs only on a hiragana layout with replacement enabled, keys loaded and at most 20
        // keys.
        if (!isHiraganaKeyboard()) return;
        if (!mKeyReplacement) return;
        if (mKeys == null) return;
        if (mKeys.length > 20) return;

        AbstractKeyboardView.ReplaceKey replace = mRightArrowKey;

        Logging.I(AbstractKeyboardView.class, "onLeftKeypress");

        int index = replace.index;
        // Leaves the key untouched if the replacement index is outside the current array.
        if (index < 0 || index >= mKeys.length) return;
        Keyboard.Key key = mKeys[index];
        // Patches the key in the existing array: the label is cleared, and the icon, popup, code
        // and repeat flag are copied from the replacement.
        key.label = null;
        key.icon = replace.icon;
        key.popupResId = replace.popup;
        key.codes[0] = replace.codes[0];
        key.repeatable = replace.repeatable;

        // A failed redraw is ignored. The key data has already been changed.
        try {
            invalidateKey(index);
        } catch (Exception e) {
            //ignored
        }
    }

    @Override
    public void onCursorRightEdge() {
        if (isHiraganaKeyboard() && mKeyReplacement && mKeys != null && mKeys.length <= 20) {
            // Built on first use and reused afterwards.
            if (mMushroomKey == null) {
                mMushroomKey = new AbstractKeyboardView.ReplaceKey();
                mMushroomKey.label = null;
                mMushroomKey.icon = this.getResources().getDrawable(R.drawable.keys_mushroom);
                mMushroomKey.codes[0] = SimejiSoftKeyboard.KEYCODE_SIMEJI_MUSHROOM;
                mMushroomKey.index = 9;
                mMushroomKey.popup = 0;
                mMushroomKey.repeatable = false;
            }
            AbstractKeyboardView.ReplaceKey replace = mMushroomKey;

            Logging.I(BellKeyboardView.class, "onCursorRightEdge:" + replace.label + ", " + replace.index + ", " + replace.codes[0]);

            int index = replace.index;
            // The bounds check uses the old array's length. The array is then rebuilt from
            // mKeyboard before slot 9 is patched.
            if (index >= 0 && index < mKeys.length) {
                List<Keyboard.Key> key_list = mKeyboard.getKeys();
                mKeys = key_list.toArray(new Keyboard.Key[key_list.size()]);

                Keyboard.Key key = mKeys[index];
                key.label = replace.label;
                key.icon = replace.icon;
                key.popupResId = replace.popup;
                key.codes[0] = replace.codes[0];
                key.repeatable = replace.repeatable;

                try {
                    invalidateKey(index);
                } catch (Exception e) {
                    //ignored
                }
            }
        }

        // Runs whether or not the mushroom swap above took place.
        replaceKaomojiToKanaIcon();
    }


    /**
     * カオモジキーを挿入する
     */
    @Override
    public void setCandyKey() {
        // Skipped when the candy key is off, on alphabet or symbol layouts, with no keyboard,
        // while shifted, in cursor mode, or with no keys.
        if (!sCandyKeyOn) return;
        if (isAlphabetKeyboard() || isSymbolKeyboard()) return;
        if (mKeyboard == null || mKeyboard.isShifted()) return;
        if (mSoftKeyboard.isCursorMode()) return;
        if (mKeys == null) return;
        if (20 < mKeys.length) {
            // Built once with label "+" and the candy key code. setKey then places it at 20.
            if (mCandyKey == null) {
                mCandyKey = new AbstractKeyboardView.ReplaceKey();
                mCandyKey.label = "+";
                mCandyKey.icon = null;
                mCandyKey.codes[0] = SimejiSoftKeyboard.KEYCODE_SIMEJI_CANDY;
                mCandyKey.index = 16;
                mCandyKey.repeatable = false;
            }
            setKey(mCandyKey, 20);
        }
    }

    /**
     * カタカナキーを挿入する
     */
    @Override
    public void setNonCandyKey() {
        if (!sCandyKeyOn) return;
        if (isAlphabetKeyboard() || isSymbolKeyboard()) return;
        if (mKeyboard == null || mKeyboard.isShifted()) return;
        if (mSoftKeyboard.isCursorMode()) return;
        if (mKeys == null) return;
        if (20 < mKeys.length) {
            // Uses the same guards as setCandyKey and restores the katakana key at 20.
            setKey(mKatakanaKey, 20);
        }
    }

    /**
     * Set SoftKeyboard and enable key replacement.
     *
     * @param softKeyboard SimejiSoftKeyboard instance
     * @param isJaFlick Japanese flick flag
     * @param isEnFlick English flick flag
     */
    @Override
    public void setSoftKeyboard(SimejiSoftKeyboard softKeyboard, boolean isJaFlick, boolean isEnFlick) {
        super.setSoftKeyboard(softKeyboard, isJaFlick, isEnFlick);

        // Runs after the base setup.
        mWnn.enableReplaceKey(true);
    }

}

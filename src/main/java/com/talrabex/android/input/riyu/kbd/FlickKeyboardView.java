package com.talrabex.android.input.riyu.kbd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.theme.ThemeManager;

/**
 * The 12-key kana keyboard where a key is tapped or flicked: a tap gives the key's kana, a flick
 * left, up, right or down the other kana of its row.
 */
public class FlickKeyboardView extends AbstractENKeyboardView {

    /**
     * By key code minus 1000: the characters of a tap and of a flick left, up, right and down.
     * ' ' is a direction with no character.
     */
    private static final String[] FLICK_TABLE = {
            "わをんー ", "あいうえお", "かきくけこ", "さしすせそ", "たちつてと", "なにぬねの",
            "はひふへほ", "まみむめも", "や（ゆ）よ", "らりるれろ", "、。？！…"
    };

    /** By flick direction: its background's index in the theme's flick backgrounds (bottom, left, right, top) */
    private static final int[] FLICK_BG = {0, 1, 3, 2, 0};

    public FlickKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ReturnProcess processActionDown(int x, int y, Keyboard.Key key) {
        return ReturnProcess.NONE;
    }

    @Override
    protected boolean processActionMove(MotionEvent me) {
        // a kana key keeps the touch until it is released
        Keyboard.Key k = mDownKey;
        if (!isSimejiActionJAKey(k)) {
            return false;
        }
        // the flicked kana shows in a popup reaching out from the key centre that way
        int d = theDirection(mDownX, mDownY, (int) me.getX(), (int) me.getY(), sMoveRedundancy);
        char c = FLICK_TABLE[maskedCodeJA(k.codes[0])].charAt(d);
        if (d == Direction.CENTER || c == ' ') {
            dismissCurrentFlick(false);
            return true;
        }
        int cx = k.x + k.width / 2;
        int cy = k.y + k.height / 2;
        Drawable bg = ThemeManager.getInstance().getCurTheme().getFlickBackground(getContext(), false)[FLICK_BG[d]];
        showFlick(new FlickPopupWindowInfo(d == Direction.LEFT ? cx - mFlickLongSide : d == Direction.RIGHT ? cx : cx - mFlickShortSide / 2,
                d == Direction.UP ? cy - mFlickLongSide : d == Direction.DOWN ? cy : cy - mFlickShortSide / 2, d, bg, c, d % 2 == 1), mShowFlickOn);
        return true;
    }

    @Override
    protected ReturnProcess processActionUp(int x, int y, Keyboard.Key key) {
        Keyboard.Key down = mDownKey;
        if (!isSimejiActionJAKey(down)) {
            return ReturnProcess.NONE;
        }
        dismissCurrentFlick(true);
        String row = FLICK_TABLE[maskedCodeJA(down.codes[0])];
        char c = row.charAt(theDirection(mDownX, mDownY, x, y, sMoveRedundancy));
        commitInputChar(c == ' ' ? row.charAt(0) : c);
        return ReturnProcess.BREAK;
    }
}

package com.talrabex.android.input.riyu.kbd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import jp.obdanor.simeji.keyboard.Keyboard;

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
        return isSimejiActionJAKey(mDownKey);
    }

    @Override
    protected ReturnProcess processActionUp(int x, int y, Keyboard.Key key) {
        Keyboard.Key down = mDownKey;
        if (!isSimejiActionJAKey(down)) {
            return ReturnProcess.NONE;
        }
        String row = FLICK_TABLE[maskedCodeJA(down.codes[0])];
        char c = row.charAt(flickDirection(mDownX, mDownY, x, y));
        commitInputChar(c == ' ' ? row.charAt(0) : c);
        return ReturnProcess.BREAK;
    }

    /**
     * 0 within the flick range of the press, else 1 left, 2 up, 3 right, 4 down.
     */
    private static int flickDirection(int x0, int y0, int x, int y) {
        int dx = x - x0;
        int dy = y - y0;
        if (Math.abs(dx) <= sMoveRedundancy && Math.abs(dy) <= sMoveRedundancy) {
            return 0;
        }
        if (Math.abs(dy) < Math.abs(dx)) {
            return dx > 0 ? 3 : 1;
        }
        return dy > 0 ? 4 : 2;
    }
}

/*
 * Base class for the touch-handling strategies that AbstractENKeyboardView picks in setKeyboard.
 * Subclasses supply the down, move, up, long-press and keyboard-change handlers, while the shared
 * fields hold the view, the down position, key and direction, and the flick state. The helpers
 * turn a drag into a flick direction, check that direction against the directions a key allows,
 * fetch themed flick backgrounds and turn ASCII lower case into upper case.
 */
package com.talrabex.android.input.riyu.kbd;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.talrabex.android.input.riyu.util.Logging;

import java.util.List;

import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;
import jp.obdanor.simeji.theme.ThemeManager;

public abstract class AbstractEventProcessor {
    private static final int TO_UPPER_CASE_SHIFT = -32;
    private static final String TAG = "AbstractEventProcessor";
    
    protected static final int OFFSET = 0; //not part of the visible keyboard height
    protected static final long LONG_PRESS_DELAY = 200;
    
    protected int mDownX;
    protected int mDownY;
    protected int mDirection = AbstractKeyboardView.Direction.CENTER;
    
    
    protected AbstractENKeyboardView mKeyboardView;
    
    protected Keyboard.Key mDownKey;
    

    public abstract void setKeyboard(SimejiKeyboard keyboard, boolean isSetDefState);
    
    public abstract AbstractKeyboardView.ReturnProcess processActionDown(int x, int y, Keyboard.Key key);
    
    protected AbstractENKeyboardView.FlickState mFlickState = AbstractENKeyboardView.FlickState.NONE;
    protected int sMoveENRedundancy = 10;
    
    /**
     * Returns CENTER when both offsets are within redundancy; otherwise it picks the axis with the
     * larger offset, and a tie goes to the vertical axis. Example: from (100, 100) to (130, 110)
     * with redundancy 10 gives dx 30 and dy 10, so RIGHT.
     */
    protected int theDirection(int x0, int y0, int x, int y, int redundancy)
    {
        int DX = x - x0;
        int DY = y - y0;
        int absDX = Math.abs(DX);
        int absDY = Math.abs(DY);
        if (absDX <= redundancy && absDY <= redundancy) {
            return AbstractKeyboardView.Direction.CENTER;
        } else if (absDY < absDX) {
            // Right flick:3 | Left flick:1
            return (DX > 0) ? AbstractKeyboardView.Direction.RIGHT : AbstractKeyboardView.Direction.LEFT;
        } else {
            // Down flick:4 | Up flick:2
            return (DY > 0) ? AbstractKeyboardView.Direction.DOWN : AbstractKeyboardView.Direction.UP;
        }
    }
    protected enum KeyPositionEN {
        LUD, LUR, FULL, NONE, 
    }
    
    public abstract AbstractKeyboardView.ReturnProcess processActionUp(int x, int y, Keyboard.Key key);
    
    public abstract boolean processActionMove(MotionEvent me);
    
    public abstract void onChangingKeyboard();
    
    protected void onClosingKeyboard() {
    }
    
    public abstract boolean onLongPress(Keyboard.Key key);
    
    /**
     * @param direction flick direction (0: none, 1: left, 2: up, 3: right, 4: down)
     * @param pos the directions allowed for the key
     * @return  whether it could be seen as a flick on English keys
     */
    protected boolean isFlickEN(int direction, KeyPositionEN pos) {
        boolean isEn = false;
        // FULL and the no-flick direction are always accepted, LUD and LUR each accept three
        // directions, and NONE or null accept only the centre.
        if (pos == KeyPositionEN.FULL || direction == AbstractKeyboardView.Direction.CENTER) {
            isEn = true;
        } else if (pos == KeyPositionEN.LUD) {
            isEn = (direction == AbstractKeyboardView.Direction.LEFT || direction == AbstractKeyboardView.Direction.UP || direction == AbstractKeyboardView.Direction.DOWN);

        } else if (pos == KeyPositionEN.LUR) {
            isEn = (direction == AbstractKeyboardView.Direction.LEFT || direction == AbstractKeyboardView.Direction.UP || direction == AbstractKeyboardView.Direction.RIGHT);
        }
        return isEn;
    }
    
    protected Drawable getFlickKey(String flickKeyName) { 
        // Maps each name to a fixed index of the theme's background array: bottom 0, left 1, right
        // 2, top 3. The array therefore needs at least four entries, and any other name gives
        // null.
        Drawable [] flicksBg = ThemeManager.getInstance().getCurTheme().getFlickBackground(mKeyboardView.getContext(), true);
        Logging.D(TAG, "if null "+(flicksBg == null ? "false":"true"));
        if ("flick_key_left_en".equals(flickKeyName)) {
        	return flicksBg[1];
        } else if ("flick_key_right_en".equals(flickKeyName)) {
        	return flicksBg[2];
        } else if ("flick_key_bottom_en".equals(flickKeyName)) {
        	return flicksBg[0];
        } else if ("flick_key_top_en".equals(flickKeyName)) {
        	return flicksBg[3];
        }
        return null;
    }
    
    /**
     * Only ASCII a to z change: 'q' (113) plus -32 gives 'Q' (81), and every other char is
     * returned as it is.
     */
    protected final char shiftChar(char ch) {
        return isLowerCase(ch)?(char)(ch + TO_UPPER_CASE_SHIFT):ch;
    }

    protected final static boolean isLowerCase(int c){
        return ('a' <= c) && (c <= 'z');
    }
    protected final static boolean isUpperCase(int c){
        return ('A' <= c) && (c <= 'Z');
    }
    protected List<Keyboard.Key> mKeyList;

    public abstract void setPreferences();    
    
}

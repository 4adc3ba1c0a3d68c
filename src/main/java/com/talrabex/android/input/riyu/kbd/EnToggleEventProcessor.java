/*
 * Turns touches on the English flick keyboard's action keys into committed characters, using the
 * 11-row DIC_EN_TOGGLE table indexed by key code and flick direction. A press records the key and
 * starts a long-press timer. Moves choose a direction and show one flick popup, or turn a
 * long-press "all flicks" display back into a single one. Release either commits the character for
 * the direction or, on a center tap of a toggle key, highlights that key until mPostDelay runs.
 * setKeyboard must run before any touch, because it creates mFlicksEN and places the popups, and
 * setPreferences supplies the flags and timings every handler reads.
 */
package com.talrabex.android.input.riyu.kbd;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.lang.reflect.Array;
import java.util.List;

import jp.obdanor.simeji.keyboard.Keyboard.Key;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;

public class EnToggleEventProcessor extends AbstractEventProcessor {

    /**
     * Milliseconds a tapped toggle key stays selected before mPostDelay ends the toggle; it is
     * static, so setPreferences on any instance changes it for all of them.
     */
    private static int sToggleENDuration = 1000;

    /**
     * Rows are indexed by maskedCodeEN(code), so -201 is row 0 and -211 is row 10; columns are
     * flick directions, where 1 to 4 are laid out left, up, right and down in updateEnFlick; a
     * space marks a direction that has no character.
     */
    private static final char[][] DIC_EN_TOGGLE = {
            { '@', '/', ':', '_', '1' },
            { 'a', 'b', 'c', ' ', '2' },
            { 'd', 'e', 'f', ' ', '3' },
            { 'g', 'h', 'i', ' ', '4' },
            { 'j', 'k', 'l', ' ', '5' },
            { 'm', 'n', 'o', ' ', '6' },
            { 'p', 'q', 'r', 's', '7' },
            { 't', 'u', 'v', ' ', '8' },
            { 'w', 'x', 'y', 'z', '9' },
            { '\'', '"', '&', '-', '0' },
            { ',', '.', '?', '!', ';' },
    };

    /**
     * An 11x5 grid of popup descriptors parallel to DIC_EN_TOGGLE; only columns 1 to 4 of each row
     * are filled by createEnFlick, and column 0 stays null.
     */
    private AbstractENKeyboardView.FlickPopupWindowInfo[][] mFlicksEN;
    private boolean mShowFlickEnOn = true;
    private boolean mPopupFlicksEnOn;
    private boolean mPopupAllFlicksEnOn;
    /**
     * The key currently drawn as selected by a center tap; it is deselected later but never set
     * back to null.
     */
    private Key mToggleKey;

    public EnToggleEventProcessor(final AbstractENKeyboardView parent) {
        mKeyboardView = parent;
    }

    @Override
    public AbstractKeyboardView.ReturnProcess
    processActionDown(int x, int y, Key downKey) {
        Logging.I(AbstractKeyboardView.class, "processActionDownEN");

        // Pressing a key with code -217 while a toggle key is still selected ends the pending
        // toggle immediately instead of waiting for mPostDelay.
        if(null != mToggleKey && mToggleKey.selected && downKey.codes != null && downKey.codes[0] == -217) {
            mKeyboardView.breakToggleEvent();
            mKeyboardView.setKeyInputStatus(true);
        }

        // Any new press cancels the pending toggle timeout and deselects the previous toggle key.
        removeToggleEnEvent();

        mDownKey = downKey;
        mDirection = AbstractKeyboardView.Direction.CENTER;
        mFlickState = AbstractENKeyboardView.FlickState.NONE;

        // Only action keys (codes 2000 to 2010 or -211 to -201) start flick tracking; any other
        // key leaves mFlickState at NONE, so processActionMove ignores it.
        if (isSimejiActionENKey(downKey)) {
            mFlickState = AbstractENKeyboardView.FlickState.ONE;

            mDownX = x;
            mDownY = y;

            if (mPopupFlicksEnOn) {
                mKeyboardView.showPreview(downKey);
            }
            // If no flick or release cancels it first, mLongPressTaskEN switches to the ALL state
            // after LONG_PRESS_DELAY.
            mKeyboardView.postDelayed(mLongPressTaskEN, LONG_PRESS_DELAY);

            return AbstractKeyboardView.ReturnProcess.BREAK;
        }

        // NONE lets the caller handle the press as an ordinary key.
        return AbstractKeyboardView.ReturnProcess.NONE;
    }

    @Override
    public boolean processActionMove(MotionEvent motionEvent) {
        boolean ret = false;

        // Moves are absorbed only while a flick started on an action key is being tracked;
        // otherwise false is returned so the caller processes the move.
        if(mFlickState != AbstractENKeyboardView.FlickState.NONE) {
            ret = true; // absorb event on flick or long flick

            Key downKey = mDownKey;
            int direction;
            int tempX = (int)motionEvent.getX();
            int tempY = (int)motionEvent.getY();

            // The direction is measured from the press point, and sMoveENRedundancy sets how far
            // the finger must travel before it leaves CENTER.
            direction = theDirection(mDownX, mDownY, tempX, tempY, sMoveENRedundancy);
            mDirection = direction;

            if (direction == AbstractKeyboardView.Direction.CENTER) {
                mKeyboardView.dismissCurrentFlick(false); // remove flick popups
                if (mPopupFlicksEnOn
                        && !mKeyboardView.mPreview.isShowing()) {
                    mKeyboardView.showPreview(downKey); // show preview popup
                }
                return true;
            } else {
                // flick event occurred
                mKeyboardView.removeCallbacks(mLongPressTaskEN); // remove all long flick requests
                mKeyboardView.removeCallbacks(mPostDelay);

                if (downKey == null
                        || downKey.codes == null) {
                    return true;
                }
                int index = maskedCodeEN(downKey.codes[0]);

                if ((index < 0) || (mFlicksEN.length <= index)) {
                    return true;
                }

                // A flick after the long press hides the all-flicks display and goes back to
                // showing one popup.
                if(mFlickState == AbstractENKeyboardView.FlickState.ALL) {
                    // change from long flick state to flick state.
                    mKeyboardView.showAllFlicks(mFlicksEN[index], false);
                    mFlickState = AbstractENKeyboardView.FlickState.ONE;
                }

                AbstractENKeyboardView.FlickPopupWindowInfo
                        [] flicks = mFlicksEN[index];
                AbstractENKeyboardView.FlickPopupWindowInfo flick;
                try {
                    flick = flicks[direction];
                } catch (ArrayIndexOutOfBoundsException e) {
                    return true;
                }

                // A direction with no popup slot is recorded as CENTER, so a later move or release
                // is not treated as a flick that way.
                if (flick == null) {
                    mDirection = AbstractKeyboardView.Direction.CENTER;
                }

                if (mPopupAllFlicksEnOn) {
                    mKeyboardView.removePreview();
                }

                mKeyboardView.showFlick(flick, mShowFlickEnOn);
            }
        }

        return ret;
    }

    @Override
    public AbstractKeyboardView.ReturnProcess
    processActionUp(int x, int y, Key upKey) {
        Logging.I(AbstractKeyboardView.class, "processActionUpEN");

        // Release cancels the toggle timeout, the long-press task and the preview before deciding
        // what to commit.
        removeToggleEnEvent();
        mKeyboardView.removeCallbacks(mLongPressTaskEN); // remove long flick request
        if (mPopupFlicksEnOn) {
            mKeyboardView.removePreview(); // dismiss preview popup
        }

        Key downKey = mDownKey;
        mDownKey = null;

        int direction;
        int index;

        AbstractKeyboardView.ReturnProcess ret = AbstractKeyboardView.ReturnProcess.NONE;
        AbstractENKeyboardView.FlickState flickState = mFlickState;

        if (isSimejiActionENKey(downKey)) {
            // The do/while(false) block lets each failed check break straight to the return;
            // failures return BREAK, while a commit or a center tap leaves NONE.
            do { // ダミーループ

                if (downKey == null
                        || downKey.codes == null) {
                    ret = AbstractKeyboardView.ReturnProcess.BREAK;
                    break;
                }

                direction = theDirection(mDownX, mDownY, x, y, sMoveENRedundancy);

                // Codes 2000 to 2010 give negative indexes (for example 2000 gives -2201), so
                // releasing those keys only returns BREAK here.
                index = maskedCodeEN(downKey.codes[0]);

                if ((index < 0) || (mFlicksEN.length <= index)) {
                    ret = AbstractKeyboardView.ReturnProcess.BREAK;
                    break;
                }

                if(flickState == AbstractENKeyboardView.FlickState.ALL) {
                    mKeyboardView.showAllFlicks(mFlicksEN[index], false);
                } else {
                    mKeyboardView.dismissCurrentFlick(true);
                }

                if (!isOnEvent(downKey, direction)) {
                    ret = AbstractKeyboardView.ReturnProcess.BREAK;
                    break;
                }

                char pushKey;
                // A center release on a toggle key (-210 to -201) selects it and starts the
                // timeout; -211 is an action key but not a toggle key, so a center tap on it does
                // nothing.
                if (direction == AbstractKeyboardView.Direction.CENTER) {
                    if(isToggleKey(downKey)) {
                        doPressEvent(downKey);
                        postToggleEnEvent(downKey);
                    }
                    break;
                }

                removeToggleEnEvent();
                // For example, code -203 gives index 2, and an upward flick (direction 2) picks
                // 'f', which is passed through shiftChar when the keyboard is shifted.
                pushKey = DIC_EN_TOGGLE[index][direction];

                // Rows 0 and 10 are never shifted; every other row is shifted while the
                // keyboard is shifted.
                if (mKeyboardView.isShifted()
                        && index != 0
                        && index != 10) {
                    pushKey = shiftChar(pushKey);
                }
                mKeyboardView.commitInputChar(pushKey);
                mKeyboardView.setKeyInputStatus(true);

            } while(false); // ダミーループ
        } else if(isSimejiActionENKey(upKey)) {
            // A press that started off the action keys but ends on one is still consumed.
            ret = AbstractKeyboardView.ReturnProcess.BREAK;
        }

        return ret;
    }

    /**
     * Remembers the key so that resetToggleEnKey can deselect it, and redraws it so the selected
     * state shows.
     */
    private void doPressEvent(Key keyToPress) {
        mToggleKey = keyToPress;
        keyToPress.onSelected(true);
        mKeyboardView.invalidateKey(keyToPress);
    }

    @Override
    public void onChangingKeyboard() {
        updateEnFlick();
    }

    @Override
    public void setKeyboard(SimejiKeyboard keyboard, boolean isSetDefState) {
        // The popup grid is built once; later keyboard changes only reposition it through
        // updateEnFlick.
        if(mFlicksEN == null) {
            createEnFlick();
        }

        if (keyboard != null) {
            mKeyList = keyboard.getKeys();
            updateEnFlick();
        }
    }

    @Override
    public boolean onLongPress(Key longPressKey) {
        // Long presses are handled by mLongPressTaskEN, so this hook never claims one.
        return false;
    }

    /**
     * Cancels the toggle timeout first so that it cannot fire after the key has been deselected
     * here.
     */
    private void removeToggleEnEvent() {
        mKeyboardView.removeCallbacks(mPostDelay);
        resetToggleEnKey();
    }

    protected void resetToggleEnKey() {
        if(null != mToggleKey) {
            mToggleKey.onSelected(false);
            mKeyboardView.invalidateKey(mToggleKey);
        }
    }

    protected boolean isToggleKey(Key key) {
        if(key != null && key.codes != null) {
            int code = key.codes[0];
            if(-210 <= code && code <= -201) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs when the toggle timeout ends: it ends the keyboard's toggle event and deselects the
     * last tapped toggle key.
     */
    protected final Runnable mPostDelay = new Runnable() {
        public void run() {
            mKeyboardView.breakToggleEvent();
            resetToggleEnKey();
        }
    };

    /**
     * The settings are checked in order: popup_flicks_en suppresses any display, then
     * popup_all_flicks_en shows only the preview, and otherwise show_flick_en shows every flick
     * around the key.
     */
    private final Runnable mLongPressTaskEN = new Runnable() {
        public void run() {
            Key downKey = mDownKey;
            AbstractENKeyboardView.FlickPopupWindowInfo[][] flicks = mFlicksEN;

            if(mFlickState == AbstractENKeyboardView.FlickState.ONE) {
                mKeyboardView.dismissCurrentFlick(false);
            }

            if (downKey == null || flicks == null) {
                return;
            }
            mFlickState = AbstractENKeyboardView.FlickState.ALL;

            if (mPopupFlicksEnOn) {
                return;
            }

            if (mPopupAllFlicksEnOn) {
                mKeyboardView.showPreview(downKey);
                return;
            }

            if (mShowFlickEnOn) {
                try {
                    int index = maskedCodeEN(downKey.codes[0]);
                    if ((index < 0) || index >= flicks.length) {
                        return;
                    }
                    mKeyboardView.showAllFlicks(flicks[index], mShowFlickEnOn);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private boolean isSimejiActionENKey(Key key) {
        if(key == null || key.codes == null) {
            return false;
        }

        int code = key.codes[0];
        return (2000 <= code && code <= 2010) || (-211 <= code && code <= -201);
    }

    /**
     * Maps key codes -201 to -211 onto table rows 0 to 10; any other code gives a row outside that
     * range, which every caller rejects.
     */
    private int maskedCodeEN(int code) {
        return -201 - code;
    }

    private boolean isOnEvent(Key downKey, int direction) {
        KeyPositionEN positionEN = theKeyPositionEN(downKey);
        return isFlickEN(direction, positionEN);
    }

    /**
     * Rows whose right-hand column holds a space (-202 to -206 and -208) get LUD, and rows that
     * fill all four directions get FULL; isOnEvent passes this position with the direction to
     * isFlickEN.
     */
    private final KeyPositionEN theKeyPositionEN(Key key) {
        KeyPositionEN position;

        if(key != null && key.codes != null) {
            if(isSimejiActionENKey(key)) {
                switch(key.codes[0]) {
                    case -201:
                    case -207:
                    case -209:
                    case -210:
                    case -211:
                        position = KeyPositionEN.FULL;
                        break;
                    case -202:
                    case -203:
                    case -204:
                    case -205:
                    case -206:
                    case -208:
                        position = KeyPositionEN.LUD;
                        break;
                    case 2006:
                        position = KeyPositionEN.LUD;
                        break;
                    case 2000:
                    case 2010:
                        position = KeyPositionEN.LUR;
                        break;
                    case 2001:
                    case 2002:
                    case 2003:
                        position = KeyPositionEN.FULL;
                        break;
                    case 2004:
                    case 2005:
                    case 2007:
                    case 2008:
                    case 2009:
                        position = KeyPositionEN.FULL;
                        break;
                    default:
                        position = KeyPositionEN.NONE;
                        break;
                }
            } else {
                position = KeyPositionEN.NONE;
            }
        } else {
            position = KeyPositionEN.NONE;
        }

        return position;
    }

    /**
     * Uses the duration from the most recent setPreferences call; the key argument does not affect
     * the delay.
     */
    private void postToggleEnEvent(Key key) {
        mKeyboardView.postDelayed(mPostDelay, sToggleENDuration);
    }

    /**
     * 英字キーボードのフリック文字更新
     */
    private void updateEnFlick() {
        // Does nothing until both the popup grid and the key list exist, which setKeyboard
        // provides.
        if (mFlicksEN == null || mKeyList == null) {
            return;
        }
        char[][] dic = DIC_EN_TOGGLE;
        if (mFlicksEN == null || mFlicksEN[0][1] == null) {
            return;
        }

        Drawable left_bg = getFlickKey("flick_key_left_en");
        Drawable right_bg = getFlickKey("flick_key_right_en");
        Drawable bottom_bg = getFlickKey("flick_key_bottom_en");
        Drawable top_bg = getFlickKey("flick_key_top_en");

        Key[] keys = mKeyList.toArray(new Key[mKeyList.size()]);
        Key key;
        AbstractENKeyboardView.FlickPopupWindowInfo[] flicks;
        for (int i = 0, len = keys.length; i < len; i++) {
            key = keys[i];
            if (isSimejiActionENKey(key))
            {
                int index = maskedCodeEN(key.codes[0]);
                if ((index < 0) || index >= mFlicksEN.length) {
                    continue;
                }
                flicks = mFlicksEN[index];

                // Backgrounds are set again on each update, so every visited key gets the current
                // drawables.
                flicks[1].bgDrawable = left_bg;
                flicks[2].bgDrawable = top_bg;
                flicks[3].bgDrawable = right_bg;
                flicks[4].bgDrawable = bottom_bg;

                // Popups are anchored at the key's center; with key x=100, width=60, y=200,
                // height=80, long side 90 and short side 40, left is (40,220), up (110,150), right
                // (130,220) and down (110,240).
                if(dic[index][1] != ' ') {
                    flicks[1].str = dic[index][1];
                    flicks[1].x = key.x + (key.width / 2) - mKeyboardView.mFlickLongSide;
                    flicks[1].y = key.y + (key.height / 2) - (mKeyboardView.mFlickShortSide / 2);
                    flicks[1].isEnable = true;
                } else {
                    flicks[1].isEnable = false;
                }

                if(dic[index][2] != ' ') {
                    flicks[2].str = dic[index][2];
                    flicks[2].x = key.x + (key.width / 2) - (mKeyboardView.mFlickShortSide / 2);
                    flicks[2].y = key.y + (key.height / 2) - mKeyboardView.mFlickLongSide;
                    flicks[2].isEnable = true;
                } else {
                    flicks[2].isEnable = false;
                }

                if(dic[index][3] != ' ') {
                    flicks[3].str = dic[index][3];
                    flicks[3].x = key.x + (key.width / 2);
                    flicks[3].y = key.y + (key.height / 2) - (mKeyboardView.mFlickShortSide / 2);
                    flicks[3].isEnable = true;
                } else {
                    flicks[3].isEnable = false;
                }

                if(dic[index][4] != ' ') {
                    flicks[4].str = dic[index][4];
                    flicks[4].x = key.x + (key.width / 2) - (mKeyboardView.mFlickShortSide / 2);
                    flicks[4].y = key.y + (key.height / 2);
                    flicks[4].isEnable = true;
                } else {
                    flicks[4].isEnable = false;
                }
            }
        }
    }

    /**
     * 英字キーボード用のフリック情報を生成する.
     */
    private void createEnFlick() {
        // Array.newInstance with sizes {11,5} allocates every row, so mFlicksEN[i] is never null
        // for i from 0 to 10.
        int[] sizes = new int[2];
        sizes[0] = 11;
        sizes[1] = 5;
        mFlicksEN = (AbstractENKeyboardView.FlickPopupWindowInfo[][])Array.newInstance(
                AbstractENKeyboardView.FlickPopupWindowInfo.class, sizes);
        Drawable left_bg = getFlickKey("flick_key_left_en");
        Drawable right_bg = getFlickKey("flick_key_right_en");
        Drawable bottom_bg = getFlickKey("flick_key_bottom_en");
        Drawable top_bg = getFlickKey("flick_key_top_en");

        AbstractENKeyboardView.FlickPopupWindowInfo[] flicks;
        for (int i = 0; i < 11; i++) {
            flicks = mFlicksEN[i];
            // The boolean passed for left and right is true and for up and down is false, pairing
            // the horizontal popups with one shape and the vertical popups with the other.
            flicks[1] = new AbstractENKeyboardView.FlickPopupWindowInfo(1, left_bg, true);
            flicks[2] = new AbstractENKeyboardView.FlickPopupWindowInfo(2, top_bg, false);
            flicks[3] = new AbstractENKeyboardView.FlickPopupWindowInfo(3, right_bg, true);
            flicks[4] = new AbstractENKeyboardView.FlickPopupWindowInfo(4, bottom_bg, false);
        }
    }

    @Override
    public void setPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mKeyboardView.getContext());

        Resources r = mKeyboardView.getResources();
        // These three flags decide whether the preview, single flicks or all flicks are shown
        // during presses, moves and long presses.
        mShowFlickEnOn = sharedPref.getBoolean("show_flick_en", true);
        mPopupFlicksEnOn = sharedPref.getBoolean("popup_flicks_en", false);
        mPopupAllFlicksEnOn = sharedPref.getBoolean("popup_all_flicks_en", false);

        final int FLICK_REDUNDANCY = r.getDimensionPixelSize(R.dimen.flick_redundancy);
        sMoveENRedundancy = sharedPref.getInt("flick_range_en", FLICK_REDUNDANCY);

        // The default here is 800 ms; the 1000 ms initial value applies only until setPreferences
        // runs.
        sToggleENDuration = SimejiPreference.getIntPreference(mKeyboardView.getContext(), "toggle_en_duration", 800);
    }

}

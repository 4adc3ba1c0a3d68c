/*
 * Handles touch input for the English QWERTY keyboard: a plain tap commits the key's character, an
 * upward flick commits the character from a per-key table, and a long press opens a row of
 * alternative characters that sideways drags select. processActionDown records the pressed key and
 * shows a single-character preview, processActionMove turns drag distance into flick or selection
 * feedback, and processActionUp commits the chosen character. The touch handlers share mDownKey,
 * the down coordinates and the long-press state, so they rely on the view calling them in down,
 * move, up order. Two popup windows hold the previews; closing the keyboard suppresses them until
 * setPreferences runs again.
 */
package com.talrabex.android.input.riyu.kbd;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.ArrayList;
import java.util.HashMap;

import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.co.cymera.openwnn.OpenWnnEvent;

public class EnQwertyEventProcessor extends AbstractEventProcessor {
    private static final String TAG = "EnQwertyEventProcessor";
    /**
     * Set on every QWERTY key down and cleared once an upward flick is shown, so onLongPress
     * cannot open its row during or after a flick.
     */
    private boolean mEnableLongClick = false;
    /**
     * True from onLongPress until the next processActionUp; while set, moves change the selected
     * alternative instead of the flick preview.
     */
    private boolean mIsLongPopShowing = false;
    /**
     * Set by onClosingKeyboard and cleared by setPreferences; while true, neither preview is
     * shown.
     */
    private boolean mIsKeyboardClosing = false;

    // Dismisses the key previews shortly after the key is released
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mKeyboardView != null) {
                removeQwertyPreview();
            }
        }
    };

    /**
     * Character committed on an upward flick, keyed by the key's primary code, when the keyboard
     * is not shifted. Keys with no entry give no flick character, and the up handler then commits
     * nothing.
     */
    @SuppressLint("UseSparseArrays")
    private static final HashMap<Integer, Character> KEY_UP_CHAR = new HashMap<Integer, Character>() {
        private static final long serialVersionUID = 1L;

        {
            put((int)'q', '1');
            put((int)'w', '2');
            put((int)'e', '3');
            put((int)'r', '4');
            put((int)'t', '5');
            put((int)'y', '6');
            put((int)'u', '7');
            put((int)'i', '8');
            put((int)'o', '9');
            put((int)'p', '0');

            put((int)'a', '@');
            put((int)'s', '#');
            put((int)'d', '%');
            put((int)'f', '・');
            put((int)'g', '*');
            put((int)'h', '+');
            put((int)'j', '-');
            put((int)'k', '_');
            put((int)'l', '[');
            put((int)'\'',']');
            put((int)':', ']');
            put((int)'-', ']');

            put((int)'z', '/');
            put((int)'x', '(');
            put((int)'c', ')');
            put((int)'v', ':');
            put((int)'b', ';');
            put((int)'n', '~');
            put((int)'m', '^');
            put((int)',', '!');
            put((int)'.', '?');
            put((int)'@', '!');
            put((int)'/', '!');
            put((int)'!', ',');
            put((int)'?', '.');
        }
    };



    /**
     * Shifted counterpart of KEY_UP_CHAR. It matches it except that the double quote and
     * underscore codes replace the single quote and hyphen codes as keys.
     */
    @SuppressLint("UseSparseArrays")
    private static final HashMap<Integer, Character> KEY_UP_CHAR_CAPS = new HashMap<Integer, Character>() {
        private static final long serialVersionUID = 1L;

        {
            put((int)'q', '1');
            put((int)'w', '2');
            put((int)'e', '3');
            put((int)'r', '4');
            put((int)'t', '5');
            put((int)'y', '6');
            put((int)'u', '7');
            put((int)'i', '8');
            put((int)'o', '9');
            put((int)'p', '0');

            put((int)'a', '@');
            put((int)'s', '#');
            put((int)'d', '%');
            put((int)'f', '・');
            put((int)'g', '*');
            put((int)'h', '+');
            put((int)'j', '-');
            put((int)'k', '_');
            put((int)'l', '[');
            put((int)'"',']');
            put((int)':', ']');
            put((int)'_', ']');

            put((int)'z', '/');
            put((int)'x', '(');
            put((int)'c', ')');
            put((int)'v', ':');
            put((int)'b', ';');
            put((int)'n', '~');
            put((int)'m', '^');
            put((int)',', '!');
            put((int)'.', '?');
            put((int)'@', '!');
            put((int)'/', '!');
            put((int)'!', ',');
            put((int)'?', '.');
        }
    };

    /**
     * Extra characters appended to the long-press row, one array per key code as chosen by
     * getSpecialAlphabet. The arrays are shared static instances, so callers only read them.
     */
    private static final char[] EXA = new char[] { 0xe0, 0xe1, 0xe2, 0xe3, 0xe4, 0xe5, 0xe6 };
    private static final char[] EXC = new char[] { 0xe7 };
    private static final char[] EXE = new char[] { 0xe8, 0xe9, 0xea, 0xeb, 0xf0 };
    private static final char[] EXI = new char[] { 0xec, 0xed, 0xee, 0xef };
    private static final char[] EXN = new char[] { 0xf1 };
    private static final char[] EXO = new char[] { 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0x0153, 0xf8 };
    private static final char[] EXS = new char[] { (char) 0xa7, (char) 0xdf };
    private static final char[] EXT = new char[] { (char) 0xfe };
    private static final char[] EXU = new char[] { 0xf9, 0xfa, 0xfb, 0xfc };
    private static final char[] EXY = new char[] { 0xfd, 0xff };

    /**
     * Loaded in setPreferences; it controls whether the single-key preview appears on a plain
     * press.
     */
    private boolean mPreviewOn;
    /**
     * Loaded in setPreferences from the same flag that gates the operation hint; when false,
     * vertical drags are treated as plain taps.
     */
    private boolean mIsFlickOn;

    protected PopupWindow mQwertyPreview;
    protected TextView mQwertyPreviewText;
    protected LinearLayout mPreviewContent;
    protected int mPreviewHeight;
    protected PopupWindow mLongClickPreview;
    protected LinearLayout mLongClickPreviewContent;
    /**
     * Window offset of the keyboard view, captured on the first preview and reused for every later
     * popup placement.
     */
    protected int[] mOffsetInWindow;

    /**
     * Anchor for long-press selection steps. It starts at the down point and moves to the touch
     * point after each left or right step, so each step needs a fresh horizontal move beyond the
     * redundancy.
     */
    private int mMoveDownX;
    private int mMoveDownY;
    /**
     * Position of the single-key preview as last shown, kept so updatePreviewPosition can move it
     * upward from that base.
     */
    private int mPopupPreviewX;
    private int mPopupPreviewY;
    /**
     * Index into mWords of the highlighted alternative, clamped to the list's bounds while
     * dragging.
     */
    private int mCurSelected;
    protected TextView[] mTextViews;
    /**
     * Alternatives offered by the current long press, rebuilt in onLongPress. processActionUp
     * commits the entry at mCurSelected.
     */
    private ArrayList<Character> mWords;

    public EnQwertyEventProcessor(AbstractENKeyboardView keyboardView) {
        mKeyboardView = keyboardView;
        // The popups are built before anything can call removeQwertyPreview, which reads their
        // isShowing state without a null check.
        initQwertyPreview();
        mWords = new ArrayList<Character>();
    }

    @Override
    public AbstractKeyboardView.ReturnProcess processActionDown(int x, int y, Keyboard.Key key) {
        AbstractKeyboardView.ReturnProcess result;

        // A key without codes is still reported as BREAK, so the event counts as consumed even
        // though nothing happens.
        if (key == null || key.codes == null) {
            return AbstractKeyboardView.ReturnProcess.BREAK;
        }
        Logging.I(AbstractKeyboardView.class, "processActionDownEN");
        mDownKey = key;
        mDirection = AbstractKeyboardView.Direction.CENTER;
        mFlickState = AbstractENKeyboardView.FlickState.NONE;

        // Only letters and the listed punctuation enter flick handling. Other keys return NONE and
        // are left to the default keyboard handling.
        if (isQwertyActionENKey(key)) {
            mEnableLongClick = true;
            mKeyboardView.setKeyInputStatus(true);
            // FlickState.ONE tells processActionMove that this key is being tracked; for any other
            // key it stays NONE and moves are ignored.
            mFlickState = AbstractENKeyboardView.FlickState.ONE;
            mDownX = x;
            mMoveDownX = x;
            mDownY = y;
            mMoveDownY = y;

            char showChar = (char) key.codes[0];
            if (mKeyboardView.isShifted()) {
                showChar = shiftChar(showChar);
            }

            mKeyboardView.removeCallbacks(mRunnable);

            if (mPreviewOn) {
                showQwertyPreview(key, showChar);
            }

            result = AbstractKeyboardView.ReturnProcess.BREAK;
        } else {
            result = AbstractKeyboardView.ReturnProcess.NONE;
        }

        return result;
    }

    @Override
    public boolean processActionMove(MotionEvent me) {
        // mDownKey is null after an up event, so stray moves between gestures return false.
        if (mDownKey == null || mDownKey.codes == null) {
            return false;
        }

        boolean result = false;
        if (mFlickState == AbstractENKeyboardView.FlickState.NONE) {
            return result;
        }
        result = true;

        Keyboard.Key dkey = mDownKey;
        int keyCode = dkey.codes[0];
        int touchX = (int) me.getX();
        int touchY = (int) me.getY();
        // The direction is measured from the original down point. Drift within sMoveENRedundancy
        // on both axes still counts as CENTER.
        mDirection = theDirection(mDownX, mDownY, touchX, touchY, sMoveENRedundancy);
        char showChar = ' ';

        if (mDirection == AbstractKeyboardView.Direction.CENTER) {
            // Once the long-press row is open, returning to the centre keeps the current selection
            // and does not bring back the single-key preview.
            if (mIsLongPopShowing) {
                return result;
            }

            if (mKeyboardView.isShifted()) {
                showChar = shiftChar((char) keyCode);
            } else {
                showChar = (char) keyCode;
            }

            // Shows the preview again when the finger slides back to centre after the preview was
            // removed by a sideways or downward move.
            if (mPreviewOn && !mQwertyPreview.isShowing()) {
                showQwertyPreview(dkey, showChar);
            }
        } else if (mDirection == AbstractKeyboardView.Direction.UP) {
            if (mIsLongPopShowing) {
                return result;
            }

            if (mIsFlickOn) {
                // An upward flick cancels any later long press of this same touch.
                mEnableLongClick = false;
                Character character;
                if (mKeyboardView.isShifted()) {
                    // With no table entry, showChar stays a space, and the preview shows a blank.
                    character = KEY_UP_CHAR_CAPS.get(keyCode);

                    if (character != null) {
                        showChar = character.charValue();
                    }
                } else {
                    character = KEY_UP_CHAR.get(keyCode);

                    if (character != null) {
                        showChar = character.charValue();
                    }
                }
                if (!mQwertyPreview.isShowing()) {
                    showQwertyPreview(dkey, showChar);
                }
                // The popup rises by the vertical distance dragged and fades as it goes; see
                // getBackgroundAlpha.
                updatePreviewPosition(String.valueOf(showChar),
                        Math.abs(touchX - mDownX),
                        Math.abs(touchY - mDownY));
            }
        } else {
            // LEFT, RIGHT and DOWN all land here. Without a long-press row, the preview is removed
            // and false is returned.
            if (mIsLongPopShowing) {
                // Direction is measured from the last selection anchor, not the down point.
                // Example with redundancy 20: the anchor is at x 100 and the touch is at x 130
                // with a small y change, so the direction is RIGHT, the index advances by one and
                // the anchor moves to 130.
                int dir = super.theDirection(mMoveDownX, mMoveDownY, touchX, touchY, sMoveENRedundancy);
                if (dir == AbstractKeyboardView.Direction.LEFT) {
                    mCurSelected --;
                    if (mCurSelected < 0) {
                        mCurSelected = 0;
                    }
                    mMoveDownX = touchX;
                    mMoveDownY = touchY;
                } else if (dir == AbstractKeyboardView.Direction.RIGHT) {
                    mCurSelected ++;
                    if (mCurSelected > mWords.size() - 1) {
                        mCurSelected = mWords.size() -1;
                    }
                    mMoveDownX = touchX;
                    mMoveDownY = touchY;
                }
                updatePreviewContent(mCurSelected);
                return result;
            }
            removeQwertyPreview();
            return false;
        }

        return result;
    }

    /**
     * Classifies a drag as CENTER when both deltas are within redundancy, as horizontal only when
     * the vertical delta is under half the horizontal one, and as vertical otherwise. Example with
     * redundancy 20: dx 30 and dy 10 give RIGHT, since 10 < 15, but dx 30 and dy 20 give DOWN.
     * Diagonal drags therefore favour UP or DOWN.
     */
    @Override
    protected final int theDirection(int oldx, int oldy, int x, int y, int redundancy) {
        int deltaX = x - oldx;
        int deltaY = y - oldy;
        int absDeltaX = Math.abs(deltaX);
        int absDeltaY = Math.abs(deltaY);

        if (absDeltaX <= redundancy && absDeltaY <= redundancy) {
            return AbstractKeyboardView.Direction.CENTER;
        } else if (absDeltaY < absDeltaX * 0.5) {
            return (deltaX > 0) ? AbstractKeyboardView.Direction.RIGHT : AbstractKeyboardView.Direction.LEFT;
        } else {
            return (deltaY > 0) ? AbstractKeyboardView.Direction.DOWN : AbstractKeyboardView.Direction.UP;
        }
    }

    @Override
    public AbstractKeyboardView.ReturnProcess processActionUp(int x, int y, Keyboard.Key key) {
        AbstractKeyboardView.ReturnProcess result;
        Keyboard.Key downKey = mDownKey;
        // Cleared before anything else so later moves and long presses see no active key, whatever
        // branch returns.
        mDownKey = null;

        if (isQwertyActionENKey(downKey)) {
            // Scheduled before the null check so the preview is dismissed even when no character
            // is committed.
            mKeyboardView.postDelayed(mRunnable, 100);

            if (downKey == null || downKey.codes == null) {
                return AbstractKeyboardView.ReturnProcess.BREAK;
            }
            int direction = theDirection(mDownX, mDownY, x, y, sMoveENRedundancy);
            char inputChar = ' ';

            // A long press overrides direction: the highlighted alternative is committed and the
            // row state reset. The row popup itself is dismissed by the delayed runnable.
            if (mIsLongPopShowing) {
                inputChar = mWords.get(mCurSelected);
                mIsLongPopShowing = false;
                mKeyboardView.setKeyInputStatus(false);
            } else {
                if (mIsFlickOn) {
                    // Downward drags commit the plain key character like a tap. LEFT and RIGHT
                    // leave inputChar as a space, so nothing is committed.
                    if (direction == AbstractKeyboardView.Direction.CENTER || direction == AbstractKeyboardView.Direction.DOWN) {
                        if (mKeyboardView.isShifted()) {
                            inputChar = shiftChar((char) downKey.codes[0]);
                        } else {
                            inputChar = (char) downKey.codes[0];
                        }
                    } else if (direction == AbstractKeyboardView.Direction.UP) {
                        UserLog.addCount(UserLog.INDEX_QWERTY_FLICK);
                        Character character;
                        if (mKeyboardView.isShifted()) {
                            character = KEY_UP_CHAR_CAPS.get(downKey.codes[0]);

                            if (character != null) {
                                inputChar = character.charValue();
                            }
                        } else {
                            character = KEY_UP_CHAR.get(downKey.codes[0]);

                            if (character != null) {
                                inputChar = character.charValue();
                            }
                        }
                    }
                } else {
                    if (mKeyboardView.isShifted()) {
                        inputChar = shiftChar((char) downKey.codes[0]);
                    } else {
                        inputChar = (char) downKey.codes[0];
                    }
                }
            }

            // A space here means no character was chosen, for example a sideways release or an
            // unmapped flick. The method then returns NONE instead of committing.
            if (inputChar == ' ') {
                result = AbstractKeyboardView.ReturnProcess.NONE;
            } else {
                mKeyboardView.commitInputChar(inputChar);
                result = AbstractKeyboardView.ReturnProcess.BREAK;
            }
        } else {
            result = AbstractKeyboardView.ReturnProcess.NONE;
        }

        return result;
    }

    @Override
    public void onChangingKeyboard() {
        removeQwertyPreview();
    }

    @Override
    public void setKeyboard(SimejiKeyboard k, boolean isSetDefState) {
        removeQwertyPreview();

        // A null keyboard keeps the previous key list; previews are still cleared.
        if (k != null) {
            mKeyList = k.getKeys();
        }

        // Raises the English operation-hint event only when no cloud popup is pending, the hint
        // has not been shown before, the Japanese-to-English hint flag is on and QWERTY flick is
        // enabled. Saving the first-shown flag afterwards stops it from firing on later keyboard
        // switches.
        if (OpenWnnSimeji.mNeedShowCloudPopup == false && mKeyboardView != null && !SimejiPreference
                .getBooleanPreference(mKeyboardView.getContext().getApplicationContext(),
                        "key_popup_operation_hint_en_first", false)
                && SimejiPreference.getBooleanPreference(mKeyboardView.getContext(),
                        "key_popup_operation_hint_ja2en", true)
                && SimejiPreference.getBooleanPreference(mKeyboardView.getContext().getApplicationContext(),
                        "keyboard_qwerty_flick_status", true)) {
            mKeyboardView.mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.SHOW_OPERATION_HINT_EN));
            SimejiPreference.save(
                    mKeyboardView.getContext().getApplicationContext(),
                    "key_popup_operation_hint_en_first",
                    true);
        }
    }

    @Override
    public void setPreferences() {
        // Reopening the keyboard re-enables previews that onClosingKeyboard suppressed.
        mIsKeyboardClosing = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mKeyboardView.getContext());
        int flick_redundancy = mKeyboardView.getResources().getDimensionPixelSize(R.dimen.flick_redundancy);
        // The flick range preference falls back to the flick_redundancy dimension, in pixels, when
        // it is unset.
        sMoveENRedundancy = sp.getInt("flick_range_en", flick_redundancy);
        mPreviewOn = sp.getBoolean("popup_preview", true);
        mIsFlickOn = SimejiPreference.getBooleanPreference(mKeyboardView.getContext(),
                "keyboard_qwerty_flick_status", true);
        removeQwertyPreview();
    }

    @Override
    public boolean onLongPress(Keyboard.Key key) {
        // Only the key still held down qualifies, and only if no upward flick has already been
        // shown during this touch.
        if (key == mDownKey && mEnableLongClick && isQwertyActionENKey(key)) {
            UserLog.addCount(UserLog.INDEX_QWERTY_LONGCLICK);
            mIsLongPopShowing = true;
            mWords.clear();

            char oriChar = (char) key.codes[0];
            char upChar = ' ';
            Character character;
            if (mKeyboardView.isShifted()) {
                character = KEY_UP_CHAR_CAPS.get(key.codes[0]);

                if (character != null) {
                    upChar = character.charValue();
                }
            } else {
                character = KEY_UP_CHAR.get(key.codes[0]);

                if (character != null) {
                    upChar = character.charValue();
                }
            }

            char shiftChar = shiftChar(oriChar);
            // For q and a the row runs: flick character, shifted form if it differs, then the key
            // itself, with the first entry selected. Unshifted q gives '1', its shifted form, 'q',
            // with '1' highlighted. For a, the extra characters are appended after these.
            if ((key.codes[0] == 'q') || (key.codes[0] == 'a')) { // '英文键盘'q'和'a'键长按
                if (upChar != ' ') {
                    mWords.add(upChar);
                }

                if (shiftChar != oriChar) {
                    mWords.add(shiftChar);
                }

                mWords.add(oriChar);

                mCurSelected = 0;
            } else if ((key.codes[0] == 'p')
                    || (key.codes[0] == '\'')
                    || (key.codes[0] == '\"')
                    || (key.codes[0] == ',')
                    || (key.codes[0] == '.')
                    || (key.codes[0] == '/')
                    || (key.codes[0] == '@')
                    || (key.codes[0] == '!')
                    || (key.codes[0] == '?')
                    || (key.codes[0] == ':')
                    || (key.codes[0] == '_')
                    || (key.codes[0] == '-')) {//'英文键盘'p和','键长按

                // For p and the punctuation keys the order is reversed: shifted form, key, flick
                // character. The last entry is selected, which is the flick character when the key
                // has one.
                if (shiftChar != oriChar) {
                    mWords.add(shiftChar);
                }
                mWords.add(oriChar);

                if (upChar != ' ') {
                    mWords.add(upChar);
                }

                mCurSelected = mWords.size() - 1;
            } else if ((key.codes[0] == 'o')
                    || (key.codes[0] == 'i')
                    || (key.codes[0] == 'u')) {
                // o, i and u list their special letters first; the rest is added below
            } else {

                // Default order: shifted form, flick character, key. Index 1 is selected, which is
                // the flick character when the shifted form differs. For e, the five extra
                // characters follow, giving a row of eight.
                if (shiftChar != oriChar) {
                    mWords.add(shiftChar);
                }

                if (upChar != ' ') {
                    mWords.add(upChar);
                }

                mWords.add(oriChar);

                if (mWords.size() > 1) {
                    mCurSelected = 1;
                } else {
                    mCurSelected = 0;
                }
            }

            // Extra characters go after the rows built above; for o, i and u they come first,
            // because that branch added nothing.
            char[] spChars = getSpecialAlphabet(key);
            if (spChars != null && spChars.length > 0) {
                for (char ch : spChars) {
                    mWords.add(ch);
                }
            }

            // For o, i and u the common entries follow the extras, and the second-to-last entry is
            // selected. Unshifted o has seven extras, then its shifted form, '9' and 'o', so the
            // row has ten entries and index 8, '9', is highlighted.
            if ((key.codes[0] == 'o')
                    || (key.codes[0] == 'i')
                    || (key.codes[0] == 'u')) {//在'英文键盘'的"o","i"和'u'键长按

                if (shiftChar != oriChar) {
                    mWords.add(shiftChar);
                }

                if (upChar != ' ') {
                    mWords.add(upChar);
                }

                mWords.add(oriChar);

                mCurSelected = mWords.size() - 2;
            }

            showLongClickPreview(key, mCurSelected, mWords);

            return true;

        }

        return false;
    }

    /**
     * Only the first code counts. Letters a to z plus the listed punctuation get flick and
     * long-press handling.
     */
    private boolean isQwertyActionENKey(Keyboard.Key key) {
        boolean result = false;
        if (key == null || key.codes == null) {
            return result;
        }

        int curDownCode = key.codes[0];
        if (('a' <= curDownCode && curDownCode <= 'z')
                || (curDownCode == '\"')
                || (curDownCode == '\'')
                || (curDownCode == ',')
                || (curDownCode == '.')
                || (curDownCode == '/')
                || (curDownCode == '@')
                || (curDownCode == '!')
                || (curDownCode == '?')
                || (curDownCode == ':')
                || (curDownCode == '_')
                || (curDownCode == '-')
                ) {
            result = true;
        }

        return result;
    }



    /**
     * Builds both popups once. They are not touchable, so touches keep reaching the keyboard view.
     * The long-click text views are collected in child order, and their count caps how many
     * alternatives can be displayed.
     */
    private void initQwertyPreview() {
        mQwertyPreview = new PopupWindow(mKeyboardView);
        mPreviewContent = (LinearLayout) View.inflate(mKeyboardView.getContext(), R.layout.keyboard_qwerty_key_preview, null);
        mQwertyPreview.setContentView(mPreviewContent);

        mQwertyPreviewText = (TextView) mPreviewContent.findViewById(R.id.qwerty_preview_text1);
        mQwertyPreview.setTouchable(false);
        mQwertyPreview.setBackgroundDrawable(null);

        mPreviewHeight = mKeyboardView.getContext().getResources().getDimensionPixelSize(R.dimen.qwerty_preview_height);

        mLongClickPreview = new PopupWindow(mKeyboardView);

        mLongClickPreviewContent = (LinearLayout) View.inflate(
                mKeyboardView.getContext(), R.layout.keyboard_qwerty_longclick_preview, null);
        mLongClickPreview.setContentView(mLongClickPreviewContent);

        int count = mLongClickPreviewContent.getChildCount();
        mTextViews = new TextView[count];
        for (int i = 0; i < count; i++) {
            mTextViews[i] = (TextView) mLongClickPreviewContent.getChildAt(i);
        }

        mLongClickPreview.setBackgroundDrawable(null);
        mLongClickPreview.setTouchable(false);

        // Applies the theme's popup background up front; showQwertyPreview reapplies it, because
        // updatePreviewPosition swaps in the flick background.
        Drawable popupBg = ThemeManager.getInstance().getCurTheme().getPopupBackground(mPreviewContent.getContext());
        mPreviewContent.setBackgroundDrawable(popupBg);
    }

    /**
     * Clears the preview text's tag together with dismissing the preview, so the key check in
     * showQwertyPreview starts fresh.
     */
    private void removeQwertyPreview() {
        if (mQwertyPreview.isShowing()) {
            mQwertyPreview.dismiss();
            mQwertyPreviewText.setTag(null);
        }

        if (mLongClickPreview.isShowing()) {
            mLongClickPreview.dismiss();
        }
    }

    private void showQwertyPreview(Keyboard.Key key, char showChar) {
        Logging.D(TAG, "the char to be shown: " + showChar);
        // Skips showing while the keyboard is closing, so no popup appears over a keyboard that is
        // going away.
        if (key == null || mQwertyPreviewText.getTag() == key || mIsKeyboardClosing) {
            return;
        }

        PopupWindow previewPopup = mQwertyPreview;
        mQwertyPreviewText.setText(String.valueOf(showChar));
        mQwertyPreviewText.setTextColor(mKeyboardView.getResources().getColor(R.color.keytop_color_black));
        mPreviewContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // The preview is at least as wide as the key plus its horizontal padding, widening only
        // when the text needs more.
        int popupWidth = Math.max(mPreviewContent.getMeasuredWidth(),
                key.width + mPreviewContent.getPaddingLeft() + mPreviewContent.getPaddingRight());
        int popupHeight = mPreviewHeight;

        ViewGroup.LayoutParams lp = mPreviewContent.getLayoutParams();
        if (lp != null) {
            lp.width = popupWidth;
            lp.height = popupHeight;
        }

        // Resets to the popup background and dark text, undoing any flick-up styling from an
        // earlier gesture.
        Drawable popupBg = ThemeManager.getInstance().getCurTheme().getPopupBackground(mPreviewContent.getContext());
        popupBg.setBounds(0, 0, popupWidth, popupHeight);
        mPreviewContent.setBackgroundDrawable(popupBg);
        mPopupPreviewX = key.x
            - mPreviewContent.getPaddingLeft() + mKeyboardView.getPaddingLeft();

        // The preview sits directly above the key: its bottom edge is at the key's top in view
        // coordinates, before the window offset is added.
        mPopupPreviewY = key.y - popupHeight;
        // The offset is measured only once; later previews reuse the cached value.
        if (mOffsetInWindow == null) {
            mOffsetInWindow = new int[2];
            mKeyboardView.getLocationInWindow(mOffsetInWindow);

            int[] mWindowLocation = new int[2];
            mKeyboardView.getLocationOnScreen(mWindowLocation);
        }
        mPopupPreviewX += mOffsetInWindow[0];
        mPopupPreviewY += mOffsetInWindow[1];

        // An already visible preview is moved and resized in place instead of being shown again.
        if (previewPopup.isShowing()) {
            previewPopup.update(mPopupPreviewX, mPopupPreviewY, popupWidth, popupHeight);
        } else {
            previewPopup.setWidth(popupWidth);
            previewPopup.setHeight(popupHeight);
            previewPopup.showAtLocation(mKeyboardView, Gravity.NO_GRAVITY, mPopupPreviewX, mPopupPreviewY);
        }
        mQwertyPreviewText.setVisibility(View.VISIBLE);
    }

    private void updatePreviewPosition(String updateText, int diffX, int diffY) {
        Drawable drawable = ThemeManager.getInstance().getCurTheme().getFlickUpBackground(mKeyboardView.getContext());
        // Transparency follows the vertical drag distance, so the background fades as the finger
        // rises.
        drawable.setAlpha(getBackgroundAlpha(diffY));
        mPreviewContent.setBackgroundDrawable(drawable);

        mQwertyPreviewText.setText(updateText);
        mQwertyPreviewText.setTextColor(mKeyboardView.getResources().getColor(R.color.keytop_color_white));
        // Passing -1 for width and height keeps the popup's current size while only its vertical
        // position changes.
        mQwertyPreview.update(mPopupPreviewX, mPopupPreviewY - diffY, -1, -1);
    }

    /**
     * Maps vertical drag to an alpha between 100 and 255 using the ratio of drag to popup height.
     * At ratio 0 this gives (1.3 − 0) × 155 / 1.3 + 100 = 255. At ratio 0.65 it gives 77 + 100 =
     * 177. At 1.3 or more it stays at 100. A zero popup height makes the ratio infinite or NaN,
     * and both yield 100.
     */
    private int getBackgroundAlpha(int height) {
        double mapHeight = 155.0;
        int move = 100;
        double maxHeightPercent = 1.3;
        float previewHeight = mQwertyPreview.getHeight();
        float moveRate = height / previewHeight;
        int alpha = 255;

        if (moveRate >= maxHeightPercent) {
            alpha = move;
        } else {
            alpha = (int) ((maxHeightPercent - moveRate) * mapHeight / maxHeightPercent) + move;
            if (alpha >= 255) {
                alpha = 255;
            }
        }

        return alpha;
    }

    @Override
    protected void onClosingKeyboard() {
        // Blocks new previews until setPreferences clears the flag, and removes any open ones.
        mIsKeyboardClosing = true;
        removeQwertyPreview();
    }

    private void showLongClickPreview(Keyboard.Key key, int selectedIndex, ArrayList<Character> words) {
        Logging.D(TAG, "showLongClickPreview");

        if (mIsKeyboardClosing) {
            return;
        }

        // Dismisses the single-key preview so only the row of alternatives is visible.
        removeQwertyPreview();
        PopupWindow previewPopup = mLongClickPreview;

        // Text views beyond the number of alternatives are hidden. The selected index gets the
        // highlight colour and the rest the normal colour.
        for (int i = 0; i < mTextViews.length; i++) {
            if (i < words.size()) {
                mTextViews[i].setVisibility(View.VISIBLE);
                mTextViews[i].setText(String.valueOf(words.get(i)));

                if (i == selectedIndex) {
                    mTextViews[i].setTextColor(
                            mKeyboardView.getResources().getColor(R.color.keypop_color_selected));
                } else {
                    mTextViews[i].setTextColor(
                            mKeyboardView.getResources().getColor(R.color.keypop_color_nomal));
                }
            } else {
                mTextViews[i].setVisibility(View.GONE);
            }
        }

        mLongClickPreviewContent.measure(MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));

        int popupWidth = Math.max(mLongClickPreviewContent.getMeasuredWidth(), key.width
                + mLongClickPreviewContent.getPaddingLeft()
                + mLongClickPreviewContent.getPaddingRight());

        int popupHeight = mPreviewHeight;

        ViewGroup.LayoutParams lp = mLongClickPreviewContent.getLayoutParams();
        if (lp != null) {
            lp.width = popupWidth;
            lp.height = popupHeight;
        }

        Drawable popupBg = ThemeManager.getInstance().getCurTheme()
                .getPopupBackground(mPreviewContent.getContext());
        popupBg.setBounds(0, 0, popupWidth, popupHeight);
        mLongClickPreviewContent.setBackgroundDrawable(popupBg);

        // The row is shifted left by a quarter of its own width from the key's left edge. A 200 px
        // wide row starts 50 px left of the key.
        int popupPreviewX = key.x - mLongClickPreviewContent.getPaddingLeft()
                + mKeyboardView.getPaddingLeft() - popupWidth / 4;

        int popupPreviewY = key.y - popupHeight;

        if (mOffsetInWindow == null) {
            mOffsetInWindow = new int[2];
            mKeyboardView.getLocationInWindow(mOffsetInWindow);

            int[] mWindowLocation = new int[2];
            mKeyboardView.getLocationOnScreen(mWindowLocation);
        }
        popupPreviewX += mOffsetInWindow[0];
        popupPreviewY += mOffsetInWindow[1];

        if (previewPopup.isShowing()) {
            previewPopup.update(popupPreviewX, popupPreviewY, popupWidth, popupHeight);
        } else {
            previewPopup.setWidth(popupWidth);
            previewPopup.setHeight(popupHeight);
            previewPopup.showAtLocation(mKeyboardView,
                    Gravity.NO_GRAVITY, popupPreviewX, popupPreviewY);
        }
    }

    /**
     * Recolours the text views without touching their text or visibility, so it only works after
     * showLongClickPreview has filled the row.
     */
    private void updatePreviewContent(int selectedIndex) {
        for (int i = 0; i < mTextViews.length; i++) {
            if (i == selectedIndex) {
                mTextViews[i].setTextColor(
                    mKeyboardView.getResources().getColor(R.color.keypop_color_selected));
            } else {
                mTextViews[i].setTextColor(
                    mKeyboardView.getResources().getColor(R.color.keypop_color_nomal));
            }
        }
    }

    /**
     * 获取过长按事件的按键对应的特殊字母
     */
    private char[] getSpecialAlphabet(Keyboard.Key key) {
        char[] result;

        // Returns one of the shared static arrays for a, c, e, i, n, o, s, t, u and y, and a new
        // empty array for every other key.
        switch (key.codes[0]) {
            case 'a':
                result = EXA;
                break;
            case 'c':
                result = EXC;
                break;
            case 'e':
                result = EXE;
                break;
            case 'i':
                result = EXI;
                break;
            case 'n':
                result = EXN;
                break;
            case 'o':
                result = EXO;
                break;
            case 's':
                result = EXS;
                break;
            case 't':
                result = EXT;
                break;
            case 'u':
                result = EXU;
                break;
            case 'y':
                result = EXY;
                break;
            default:
                result = new char[0];
                break;
        }

        return result;
    }
}

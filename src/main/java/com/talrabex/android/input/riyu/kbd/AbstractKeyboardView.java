/*
 * Abstract keyboard view that turns raw touches into key actions and keeps the faces of individual
 * keys in step with the editor state. onTouchEvent finds the key under each down, move and up with
 * getKey. In hiragana mode it passes the key to the subclass's processActionDown, Move or Up. In
 * alphabet, full-number or 12-key symbol mode it passes the key to mEventProcessor. The
 * ReturnProcess result decides whether the superclass and postTouchEvent still see the event.
 * Separately, ReplaceKey templates are copied onto slots of mKeys by setKey and setEnterKey. This
 * lets the enter key follow the IME action and lets 12-key slots switch between space/henkan,
 * symbol/katakana and kaomoji/dakuten faces as the cursor changes state. setPreferences loads
 * shared static tuning values, and setSoftKeyboard must run before touches arrive, since most
 * touch paths use mSoftKeyboard.
 */
package com.talrabex.android.input.riyu.kbd;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.SimejiSoftKeyboard;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import jp.obdanor.internation.keyboard.KeyboardManager;
import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboardView;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.co.cymera.openwnn.DefaultSoftKeyboard;
import jp.co.cymera.openwnn.JAJP.Romkan;
import jp.co.cymera.openwnn.OpenWnnEvent;

/**
 * Input view for OpenWnn
 * 
 */
public abstract class AbstractKeyboardView extends SimejiKeyboardView {
    private static final String TAG = "AbstractKeyboardView";

    /**
     * The hosting input method, obtained by casting the constructor's context, so the context
     * passed in must be an OpenWnnSimeji or construction throws ClassCastException.
     */
    protected final OpenWnnSimeji mWnn;

    public AbstractKeyboardView(Context context, AttributeSet attrs) {
        // The superclass gets the application context, while resources and mWnn come from the
        // context passed in.
        super(context.getApplicationContext(), attrs);
        Resources r = context.getResources();
        mWnn = (OpenWnnSimeji) context;
        // '→' key in symbol key
        mRightArrowKey = new ReplaceKey();
        mRightArrowKey.label = null;
        mRightArrowKey.icon = r.getDrawable(R.drawable.key_12key_right);
        mRightArrowKey.popup = R.drawable.key_12key_right_b;
        // setKey writes this code into the slot when onLeftKeyPress swaps the arrow in; repeatable
        // lets it auto-repeat while held.
        mRightArrowKey.codes[0] = -217;
        mRightArrowKey.index = 9;
        mRightArrowKey.repeatable = true;

        // 12key to QWERTY 「123」 key
        mKatakanaKey = new ReplaceKey();
        mKatakanaKey.label = null;
        mKatakanaKey.icon = r.getDrawable(R.drawable.key_12key_kana123);
        mKatakanaKey.iconNonShadow = r.getDrawable(R.drawable.key_12key_kana123_b);
        mKatakanaKey.codes[0] = SimejiSoftKeyboard.KEYCODE_SIMEJI_KATAKANA;
        // Index 10 is the slot that replaceSymbolToKanaIcon fills with this key in hiragana mode,
        // over the symbol face that replaceKanaToSymbolIcon puts there.
        mKatakanaKey.index = 10;
        mKatakanaKey.repeatable = false;
    }

    /**
     * Chooses press feedback from the primary code: -214 and -100 get backspace feedback, -216 and
     * -101 get enter feedback, every other code gets the generic one, and a null key gets none.
     * ACTION_DOWN calls it after mode-specific handling but before the ReturnProcess check, so it
     * runs whatever that handling returned.
     */
    public void onPressEffect(Keyboard.Key key) {
        if (key != null) {
            int code = key.codes[0];
            if (code == -214 || code == -100) {
                mSoftKeyboard.onPressBackspace();
            } else if (code == -216 || code == -101) {
                mSoftKeyboard.onPressEnter();
            } else {
                mSoftKeyboard.onPress();
            }
        }
    }

    @Override
    public void closing() {
        // Restores the space face and the kaomoji face before notifying the event processor, so
        // the next session starts from the no-input layout.
        super.closing();
        replaceHenkanToSpaceIcon();
        replacemDakutenToKaomojiIcon();
        if (mEventProcessor != null)
            mEventProcessor.onClosingKeyboard();
    }

    /**
     * Branches are tried in order and only the first match runs: toggle-mode key opens settings,
     * shift sets caps lock, external English mode defers to the event processor, accented-letter
     * keys on non-QWERTY layouts use the superclass popup, the portrait full-keyboard symbol key
     * slides the keyboard, and anything else goes to the event processor. The shift branch leaves
     * ret false.
     */
    @Override
    protected boolean onLongPress(Keyboard.Key popupKey) {
        boolean ret = false;
        if (isToggleModeKey(popupKey)) {
            Logging.D(TAG, "isToggleModeKey");
            // The ACTION_UP branch of onTouchEvent sees this flag, clears it and skips the normal
            // release handling, so the settings long press does not also type the key.
            mLongPressed = true;
            mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.SHOW_SETTINGS));
            ret = true;
        }

        else if (popupKey.codes[0] == Keyboard.KEYCODE_SHIFT) {
            Logging.D(TAG, "KEYCODE_SHIFT");
            // Caps lock and the long-press flag are set, but ret stays false for this key.
            mSoftKeyboard.setCapsLock(true);
            mSoftKeyboard.setLongPressFlag(true);
        } else if (KeyboardManager.getInstance().isExtEnMode()) {
            Logging.D(TAG, "mEventProcessor for apk");
            if (mEventProcessor != null)
                ret = mEventProcessor.onLongPress(popupKey);
        } else if (!mSoftKeyboard.isQwerty() && isSpecialAlphabet(popupKey)) {
            Logging.D(TAG, "mSoftKeyboard.isQwerty()==false && isSpecialAlphabet(key)");
            // Letters with accented variants (see isSpecialAlphabet) use the superclass long-press
            // popup.
            ret = super.onLongPress(popupKey);
        } else if (mSoftKeyboard.isPortraitMode() && mSoftKeyboard.isAllFullKeyboard()
                && popupKey.codes[0] == SimejiSoftKeyboard.KEYCODE_SIMEJI_SYMBOL) {
            Logging.D(TAG, "mSoftKeyboard.isPortraitMode() && mSoftKeyboard.isAllFullKeyboard() && key.codes[0]");

            // In portrait full-keyboard mode, a long press on the symbol key slides the keyboard
            // instead of its usual long-press action.
            ret = true;
            mLightLongPressAction.run();
        } else {
            Logging.D(TAG, "mEventProcessor");
            if (mEventProcessor != null) {
                ret = mEventProcessor.onLongPress(popupKey);
            }
        }
        return ret;
    }

    /**
     * Shared by the symbol-key long press in onLongPress and the mushroom-key release in
     * processActionUp0, so both trigger the same slide.
     */
    private final Runnable mLightLongPressAction = new Runnable() {
        @Override
        public void run() {
            mSoftKeyboard.slideKeyboard();
        }
    };

    /**
     * Redraws only the key's bounding rectangle, after prepareInvalidation has run the superclass
     * size-change path.
     */
    public final void invalidateKey(int index, Keyboard.Key key) {
        prepareInvalidation();
        invalidate(key.x, key.y, key.x + key.width, key.y + key.height);
    }

    /**
     * Replays onSizeChanged on the superclass with the current width and height as both new and
     * old size, so whatever the superclass recomputes there is refreshed without a real resize.
     */
    private void prepareInvalidation() {
        int w = getWidth();
        int h = getHeight();
        super.onSizeChanged(w, h, w, h);
    }

    /**
     * Touch dispatch: each action is offered to mode-specific handling first, and the
     * ReturnProcess result decides whether to return at once, break to the shared tail, or
     * continue to the processActionDown0/processActionUp0 hooks. Modes not listed in a branch skip
     * straight to the tail, where the superclass and postTouchEvent handle the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (mSoftKeyboard != null) {
            // Any operation hint is hidden on every touch action, before any dispatch.
            mSoftKeyboard.hideOperationHint();
        }
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // touches left of the shifted keyboard area are ignored
                if (me.getX() < KbdSizeAdjustUtils.getInstance().getKbdShiftX()) {
                    // Returning false from ACTION_DOWN also tells Android this view does not want
                    // the rest of the gesture, and the superclass never sees the press.
                    return false;
                }
                // Each new gesture clears both long-press flags, so an earlier long press cannot
                // swallow this gesture's release.
                mLongPressed = false;
                mSoftKeyboard.setLongPressFlag(false);
                ReturnProcess downFlag = ReturnProcess.NONE;
                int downX = (int) me.getX();
                // OFFSET is 0, so key lookup uses the raw touch point; a nonzero value would shift
                // every hit test vertically, here and in the up and postTouchEvent lookups.
                int downY = (int) me.getY() + OFFSET;
                Keyboard.Key dkey = getKey(downX, downY);
                if (dkey != null) {
                    PlusManager.getInstance().onKeyboardKeyDown(this, dkey);
                    // Hiragana goes to the subclass. Alphabet, full-number, and symbol mode with
                    // the 12-key symbol layout (mIsQwertyNumKeyboard false) go to mEventProcessor.
                    // The && binds tighter than ||, so the QWERTY check applies only to symbol
                    // mode. Any other mode leaves downFlag NONE.
                    if (mHiraganaKeyboardOn) {
                        downFlag = processActionDown(downX, downY, dkey);
                    } else if (mAlphabetKeyboardOn || mSoftKeyboard.isFullNumMode()
                            || mSoftKeyboard.isSymbolMode() && !mIsQwertyNumKeyboard) {
                        downFlag = mEventProcessor.processActionDown(downX, downY, dkey);
                    }
                    onPressEffect(dkey);
                    // BREAK turns off the key preview and skips processActionDown0, so mDownKey
                    // and mDownX/mDownY keep the values from the previous press.
                    if (downFlag == ReturnProcess.BREAK) {
                        if (isPreviewEnabled()) {
                            setPreviewEnabled(false);
                        }
                        break;
                    }
                    if (downFlag == ReturnProcess.RETURN_FALSE) {
                        return false;
                    }
                    if (downFlag == ReturnProcess.RETURN_TRUE) {
                        return true;
                    }
                    // With NONE, processActionDown0 records the down point and key; the base
                    // version returns false, so the event still reaches the superclass.
                    if (processActionDown0(downX, downY, dkey)) {
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A long press already handled this gesture, so the release only clears the flag
                // and goes to the superclass tail without mode handling.
                if (mLongPressed) {
                    mLongPressed = false;
                    break;
                }
                // Resyncs the preview flag from the soft keyboard, undoing the disable that a
                // BREAK on the down event applied.
                if (mSoftKeyboard.isPreviewEnabled()) {
                    setPreviewEnabled(true);
                } else {
                    setPreviewEnabled(false);
                }
                // showPreview stores the shown key as the text view's tag, so a non-null tag means
                // a preview is on screen.
                if (mPreviewText.getTag() != null) {
                    removePreview();
                }
                int x = (int) me.getX();
                int y = (int) me.getY() + OFFSET;
                Keyboard.Key ukey = getKey(x, y);
                // Taken before mode handling so processActionUp0 can tell whether the finger was
                // released on the same key it went down on.
                Keyboard.Key downkey = mDownKey;
                if (ukey != null) {
                    PlusManager.getInstance().onKeyboardKeyUp(this, ukey);
                }
                // Only hiragana keyboard releases are counted as key inputs.
                if (isHiraganaKeyboard()) {
                    UserLog.addCount(UserLog.INDEX_INPUT_KEY);
                }
                // Exposed through getUpX/getUpY; postTouchEvent sets both back to 0 after the up
                // event reaches the superclass.
                mUpX = x;
                mUpY = y;
                ReturnProcess proc = ReturnProcess.NONE;
                if (mHiraganaKeyboardOn) {
                    proc = processActionUp(x, y, ukey);
                } else if (mAlphabetKeyboardOn || mSoftKeyboard.isFullNumMode()
                        || mSoftKeyboard.isSymbolMode() && !mIsQwertyNumKeyboard) {
                    proc = mEventProcessor.processActionUp(x, y, ukey);
                }
                // On BREAK the shift state is recomputed from the editor, unless caps lock is set,
                // in which case shift is left alone.
                if (proc == ReturnProcess.BREAK) {
                    if (!mSoftKeyboard.getCapsLock()) {
                        mSoftKeyboard.setShiftByEditorInfo();
                    }
                    break;
                }
                if (proc == ReturnProcess.RETURN_TRUE) {
                    return true;
                }
                if (proc == ReturnProcess.RETURN_FALSE) {
                    return false;
                }
                // ukey is null when the release lands outside every key, and then the hook is
                // skipped.
                if (ukey != null && processActionUp0(x, y, ukey, downkey == ukey)) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                boolean moveFlag = false;
                // Hiragana moves are handled only with Japanese flick enabled; otherwise they fall
                // through to the superclass.
                if (mHiraganaKeyboardOn && mIsJaFlick) {
                    moveFlag = processActionMove(me);
                } else if (mAlphabetKeyboardOn || mSoftKeyboard.isFullNumMode()
                        || mSoftKeyboard.isSymbolMode() && !mIsQwertyNumKeyboard) {
                    moveFlag = mEventProcessor.processActionMove(me);
                }
                if (moveFlag) {
                    return true;
                }
                break;
            }
            default:
                break;
        }
        // Exceptions from the superclass or postTouchEvent are printed and the event is reported
        // as handled, so they do not reach the framework; postTouchEvent runs only if the
        // superclass returned normally.
        boolean handled;
        try {
            handled = super.onTouchEvent(me);
            postTouchEvent(me);
        } catch (Exception e) {
            e.printStackTrace();
            handled = true;
        }
        return handled;
    }

    /**
     * Selects the lowercase letters whose long press should open the superclass popup; uppercase
     * and all other codes return false.
     */
    private boolean isSpecialAlphabet(Keyboard.Key key) {
        boolean special = false;

        int code = key.codes[0];
        switch (code) {
            case 'a': // à â ä æ
            case 'c': // ç
            case 'e': // è é ê ë é
            case 'i': // ì í î ï
            case 'o': // ò ó ô ö œ
            case 'u': // ù ú û ü
            case 's': // sound of ß
            case 'n':
            case 'y':
            case 't':
                special = true;
                break;
        }
        return special;
    }
    
    /**
     * The static INPUT_CHAR_EVENT object is reused: its first char is overwritten and it is sent
     * at once, so every caller shares one event carrying only the latest character. Nothing
     * happens when mWnn is null.
     */
    public void commitInputChar(char inputChar) {
        if (mWnn != null) {
            INPUT_CHAR_EVENT.chars[0] = inputChar;
            mWnn.onEvent(INPUT_CHAR_EVENT);
            if (ThemeManager.getInstance().getSecurityMode()) {
                UserLog.addCount(UserLog.INDEX_SECURITY_INPUT_NUM);
            }
        }
    }
    
    public void setKeyInputStatus(boolean on) {
        mSoftKeyboard.setKeyInputStatus(on);
    }

    public void breakToggleEvent() {
        mWnn.onEvent(new OpenWnnSimejiEvent(OpenWnnSimejiEvent.BREAK_TOGGLE_MODE));
    }

    /**
     * Stores the action so onCursorNoInput and closing-time refreshes can reapply it, then swaps
     * the enter face. Search, send, next and go each get their own icon; any other action,
     * including IME_NULL, gets the plain enter icon. Only icons and popup change; the key's code
     * stays as the layout defined it.
     */
    public void updateEnterKeyStatus(int action) {
        mCurEnterKeyAction = action;
        if (EditorInfo.IME_ACTION_SEARCH == action) {
            replaceEnterToSearchKey();
        } else if (EditorInfo.IME_ACTION_SEND == action) {
            replaceEnterToSendKey();
        } else if (EditorInfo.IME_ACTION_NEXT == action) {
            replaceEnterToNextKey();
        } else if (EditorInfo.IME_ACTION_GO == action) {
            replaceEnterToGoKey();
        } else {
            repalceEnterAticonToEnterKey();
        }
        Logging.D("test", "mCurEnterKeyAction = " + mCurEnterKeyAction);
    }

    /**
     * Starts at IME_NULL, which maps to the plain enter face.
     */
    private int mCurEnterKeyAction = EditorInfo.IME_NULL;

    private ReplaceKey mEnterSearchKey;

    /**
     * Returns before loading any resource while no keyboard is set; the template is built once and
     * reused on every later call.
     */
    private final void replaceEnterToSearchKey() {
        if (mKeys == null)
            return;
        if (mEnterSearchKey == null) {
            Resources r = getResources();
            mEnterSearchKey = new ReplaceKey();
            mEnterSearchKey.icon = r.getDrawable(R.drawable.keys_search);
            mEnterSearchKey.iconNonShadow = r.getDrawable(R.drawable.keys_search_b);
            mEnterSearchKey.popup = R.drawable.keys_search_b;
        }
        setEnterKey(mEnterSearchKey);
    }

    private ReplaceKey mEnterSendKey;

    private final void replaceEnterToSendKey() {
        if (mKeys == null)
            return;
        if (mEnterSendKey == null) {
            Resources r = getResources();
            mEnterSendKey = new ReplaceKey();
            mEnterSendKey.icon = r.getDrawable(R.drawable.keys_send);
            mEnterSendKey.iconNonShadow = r.getDrawable(R.drawable.keys_send_b);
            mEnterSendKey.popup = R.drawable.keys_send_b;
        }
        setEnterKey(mEnterSendKey);
    }

    private ReplaceKey mEnterNextKey;

    private final void replaceEnterToNextKey() {
        if (mKeys == null)
            return;
        if (mEnterNextKey == null) {
            Resources r = getResources();
            mEnterNextKey = new ReplaceKey();
            mEnterNextKey.icon = r.getDrawable(R.drawable.keys_next);
            mEnterNextKey.iconNonShadow = r.getDrawable(R.drawable.keys_next_b);
            mEnterNextKey.popup = R.drawable.keys_next_b;
        }
        setEnterKey(mEnterNextKey);
    }

    private ReplaceKey mEnterGoKey;

    private final void replaceEnterToGoKey() {
        if (mKeys == null)
            return;
        if (mEnterGoKey == null) {
            Resources r = getResources();
            mEnterGoKey = new ReplaceKey();
            mEnterGoKey.icon = r.getDrawable(R.drawable.keys_go);
            mEnterGoKey.iconNonShadow = r.getDrawable(R.drawable.keys_go_b);
            mEnterGoKey.popup = R.drawable.keys_go_b;
        }
        setEnterKey(mEnterGoKey);
    }

    private ReplaceKey mEnterKey;

    /**
     * Besides icons, this template sets index and repeatable, but setEnterKey reads neither and
     * always targets the last key.
     */
    private final void repalceEnterAticonToEnterKey() {
        if (mKeys == null)
            return;
        if (mEnterKey == null) {
            Resources r = getResources();
            mEnterKey = new ReplaceKey();
            mEnterKey.icon = r.getDrawable(R.drawable.keys_enter);
            mEnterKey.iconNonShadow = r.getDrawable(R.drawable.keys_enter_b);
            mEnterKey.popup = R.drawable.keys_enter_b;
            mEnterKey.index = mKeys.length - 1;
            mEnterKey.repeatable = false;
        }
        setEnterKey(mEnterKey);
    }

    /**
     * Copies icon, shadowless icon and popup resource onto the last key in mKeys; label, code and
     * repeat flag keep their layout values. Exceptions from invalidateKey are caught and dropped.
     */
    protected final void setEnterKey(ReplaceKey replaceKey) {
        if (replaceKey == null)
            return;
        if (mKeys == null)
            return;
        final int si = mKeys.length - 1;// the enter key is the last key
        mKeys[si].icon = replaceKey.icon;
        mKeys[si].iconNonShadow = replaceKey.iconNonShadow;
        mKeys[si].popupResId = replaceKey.popup;
        try {
            invalidateKey(si);
        } catch (Exception e) {

        }
    }

    /**
     * Reapplies the no-input faces: enter per the saved action, space at 14, symbol at 10,
     * kaomoji, and shift. Each replace method checks its own mode and layout-size conditions, so
     * on a given layout only some of them change keys. onCursorRightEdge performs the opposite
     * swaps.
     */
    public void onCursorNoInput() {
        if (mKeys == null)
            return;
        updateEnterKeyStatus(mCurEnterKeyAction);
        replaceHenkanToSpaceIcon();
        replaceKanaToSymbolIcon();
        replacemDakutenToKaomojiIcon();
        replaceCapitalIconToShiftIcon();

    }

    /**
     * Added to touch y before every key lookup in this class.
     */
    protected static final int OFFSET = 0;
    /**
     * To redundant finger shift
     */
    protected static int sMoveRedundancy = 10;
    /**
     * Static, so all instances share these values; setPreferences overwrites them from
     * "flick_range" and "flick_range_en", and the initial 10 applies only before that.
     */
    protected static int sMoveENRedundancy = 10;
    /**
     * Small Redundancy: when do continuous input, we need more redundancy
     */
    protected static int sMoveSmallRedundancy = 15;
    /**
     * Time threshold to display a preview
     */
    protected static int sToggleDuration = 1000;

    /**
     * Default for the "key_flicktoggleduration" preference read in setPreferences.
     */
    public static final int DEF_FLICKTOGGLE_DURATION = 480;

    protected static int sFlickToggleDuration = DEF_FLICKTOGGLE_DURATION;

    /**
     * Preference key read into sKatakanaKeyOn, default true.
     */
    private static final String KATAKANA_KEY_ON = "katakana_key";

    /**
     * Preference key read into sCandyKeyOn.
     */
    private static final String CANDY_KEY_ON = "candy_key";

    /**
     * Shared event instances; commitInputChar writes its character into INPUT_CHAR_EVENT before
     * sending it.
     */
    protected static final OpenWnnEvent INPUT_CHAR_EVENT = DefaultSoftKeyboard.INPUT_CHAR_EVENT;
    protected static final OpenWnnEvent TOGGLE_CHAR_EVENT = DefaultSoftKeyboard.TOGGLE_CHAR_EVENT;

    /**
     * When false, replaceSymbolToKanaIcon leaves index 10 unchanged in hiragana mode.
     */
    private static boolean sKatakanaKeyOn = true;

    /**
     * setCandyKey and setNonCandyKey return immediately while this is false.
     */
    protected static boolean sCandyKeyOn = false;

    /**
     * Read from "flick_toggle" with default true, so after setPreferences the false initializer no
     * longer applies.
     */
    protected static boolean sFlickToggleOn = false;

    /**
     * romkan table keys plus partial romaji sequences
     */
    private static final TreeSet<String> ROMKAN_SET = new TreeSet<String>(
            Romkan.romkanTable.keySet());

    static {
        // Each added string is a consonant prefix: a doubled consonant such as "kk", a consonant
        // followed by h or y (and t, k or w for x), or a doubled consonant followed by those
        // letters. These let isSafe accept a sequence while it is still being typed. Adding a
        // string already in the set leaves the set unchanged.
        ROMKAN_SET.add("ry");
        ROMKAN_SET.add("rr");
        ROMKAN_SET.add("rry");
        ROMKAN_SET.add("tt");
        ROMKAN_SET.add("th");
        ROMKAN_SET.add("ts");
        ROMKAN_SET.add("ty");
        ROMKAN_SET.add("tth");
        ROMKAN_SET.add("tts");
        ROMKAN_SET.add("tty");
        ROMKAN_SET.add("pp");
        ROMKAN_SET.add("ph");
        ROMKAN_SET.add("py");
        ROMKAN_SET.add("pph");
        ROMKAN_SET.add("ppy");
        ROMKAN_SET.add("ss");
        ROMKAN_SET.add("sh");
        ROMKAN_SET.add("sy");
        ROMKAN_SET.add("ssh");
        ROMKAN_SET.add("ssy");
        ROMKAN_SET.add("dd");
        ROMKAN_SET.add("dh");
        ROMKAN_SET.add("dy");
        ROMKAN_SET.add("ddh");
        ROMKAN_SET.add("ddy");
        ROMKAN_SET.add("ff");
        ROMKAN_SET.add("fy");
        ROMKAN_SET.add("ffy");
        ROMKAN_SET.add("gg");
        ROMKAN_SET.add("gh");
        ROMKAN_SET.add("gy");
        ROMKAN_SET.add("ggh");
        ROMKAN_SET.add("ggy");
        ROMKAN_SET.add("hh");
        ROMKAN_SET.add("hy");
        ROMKAN_SET.add("hhy");
        ROMKAN_SET.add("jj");
        ROMKAN_SET.add("jy");
        ROMKAN_SET.add("jjy");
        ROMKAN_SET.add("kk");
        ROMKAN_SET.add("kh");
        ROMKAN_SET.add("ky");
        ROMKAN_SET.add("kkh");
        ROMKAN_SET.add("kky");
        ROMKAN_SET.add("ll");
        ROMKAN_SET.add("ly");
        ROMKAN_SET.add("lly");
        ROMKAN_SET.add("zz");
        ROMKAN_SET.add("zh");
        ROMKAN_SET.add("zy");
        ROMKAN_SET.add("zzh");
        ROMKAN_SET.add("zzy");
        ROMKAN_SET.add("xx");
        ROMKAN_SET.add("xy");
        ROMKAN_SET.add("xt");
        ROMKAN_SET.add("xk");
        ROMKAN_SET.add("xw");
        ROMKAN_SET.add("xxy");
        ROMKAN_SET.add("xxt");
        ROMKAN_SET.add("xxk");
        ROMKAN_SET.add("xxy");
        ROMKAN_SET.add("cc");
        ROMKAN_SET.add("ch");
        ROMKAN_SET.add("cy");
        ROMKAN_SET.add("cch");
        ROMKAN_SET.add("ccy");
        ROMKAN_SET.add("vv");
        ROMKAN_SET.add("vy");
        ROMKAN_SET.add("vvy");
        ROMKAN_SET.add("bb");
        ROMKAN_SET.add("bh");
        ROMKAN_SET.add("by");
        ROMKAN_SET.add("bbh");
        ROMKAN_SET.add("bby");
        ROMKAN_SET.add("ny");
        ROMKAN_SET.add("nn");
        ROMKAN_SET.add("nny");
        ROMKAN_SET.add("mm");
        ROMKAN_SET.add("mh");
        ROMKAN_SET.add("my");
        ROMKAN_SET.add("mmh");
        ROMKAN_SET.add("mmy");
    }

    /**
     * The window used to preview a key stroke
     */
    protected PopupWindow mPreview;

    /**
     * The text view used to preview a key
     */
    protected TextView mPreviewText;

    /**
     * The keyboard type
     */
    protected SimejiKeyboard mKeyboard;

    /**
     * The key information
     */
    protected Keyboard.Key[] mKeys;

    /**
     * The down key
     */
    protected Keyboard.Key mDownKey;

    /**
     * The toggle mode key
     */
    private Keyboard.Key mToggleModeKey;

    /**
     * Set in setKeyboard to a key coded -214 or -100; isBackSpaceKey compares codes with it, not
     * identity.
     */
    private Keyboard.Key mBackSpaceKey;
    /**
     * The down key index
     */
    protected int mDownKeyIndex = -1;

    /**
     * The X of tapping
     */
    protected int mDownX;
    /**
     * The Y of tapping
     */
    protected int mDownY;
    /**
     * The X of release
     */
    protected int mUpX;
    /**
     * The Y of release
     */
    protected int mUpY;

    /**
     * flag of JA mode
     */
    protected boolean mIsJaFlick = false;

    /**
     * flag of EN mode
     */
    protected boolean mIsEnFlick = false;

    /**
     * The flag that preference "input_verifier" is ON or OFF
     */
    protected boolean mInputVerifierOn;

    /**
     * The status of long-pressed state
     */
    private boolean mLongPressed = false;

    /**
     * Offset of the input-view in its window
     */
    protected int[] mOffsetInWindow;

    /**
     * SoftKeyboard for Simeji
     */
    public SimejiSoftKeyboard mSoftKeyboard;

    /**
     * The event processor (abstract class)
     */
    protected AbstractEventProcessor mEventProcessor;

    /**
     * The Hiragana mode flag (updated in setKeyboardState())
     */
    private boolean mHiraganaKeyboardOn;

    /**
     * The Alphabet mode flag (updated in setKeyboardState())
     */
    private boolean mAlphabetKeyboardOn;

    /**
     * The Symbols mode flag (updated in setKeyboardState())
     */
    private boolean mSymbolsKeyboardOn;

    /**
     * The flag represents Key===true or Initial===false.
     */
    protected boolean mKeyReplacement;

    /**
     * The "popup_flicks" preference.
     */
    protected boolean mPopupFlicksOn;

    /**
     * The "show_flick" preference.
     */
    protected boolean mShowFlickOn;

    /**
     * The "popup_all_flicks" preference.
     */
    protected boolean mPopupAllFlicksOn;

    /**
     * The "bell_switch_keytop" preference.
     */
    protected boolean mSwitchBellKeytopOn;
    /**
     * replace symbol key
     */
    private ReplaceKey mSymbolReplaceKey;

    /**
     * replace kana key
     */
    private ReplaceKey mKanaKey;

    /**
     * replace space key with henkan key
     */
    private ReplaceKey mHankenKey;
    /**
     * replace henkan key with space key
     */
    private ReplaceKey mSpaceKey;

    /**
     * replace Dakuten key
     */
    private ReplaceKey mDakutenKey;

    /**
     * One template serves three layouts: replacemDakutenToKaomojiIcon rewrites its code and index
     * on each call.
     */
    private ReplaceKey mKaomojiKey;

    /**
     * alphabet replace caps key
     */
    private ReplaceKey mAlphaCapitalKey;

    /**
     * replace caps key to shift key
     */
    private ReplaceKey mAlphaShiftKey;

    /**
     * '→' key
     */
    protected ReplaceKey mRightArrowKey;

    /**
     * 12KEY to QWERTY 「123」 key for Open wnn
     */
    protected ReplaceKey mKatakanaKey;
    /**
     * 12KEY to QWERTY SYMBOL key
     */
    private Keyboard.Key mSymbolKey;

    /**
     * replace "+" to CANDY
     */
    protected ReplaceKey mCandyKey;

    /**
     * Set by setPreferences from the symbol keyboard type, false only for type 0; while false,
     * symbol-mode touches go to mEventProcessor.
     */
    protected boolean mIsQwertyNumKeyboard = true;

    protected enum KeyboardMode {
        JA, EN, UNKNOWN,
    }

    /**
     * Results of the touch handlers as read by onTouchEvent: BREAK leaves the switch for the
     * superclass tail, RETURN_TRUE and RETURN_FALSE return that value at once, and NONE continues
     * to processActionDown0 or processActionUp0.
     */
    public enum ReturnProcess {
        BREAK, RETURN_TRUE, RETURN_FALSE, NONE;
    }

    /**
     * Values returned by theDirection and theNumberDirection; CENTER means movement stayed within
     * the redundancy box.
     */
    public static class Direction {
        public static final int CENTER = 0;
        public static final int LEFT = 1;
        public static final int UP = 2;
        public static final int RIGHT = 3;
        public static final int DOWN = 4;
    }

    /**
     * Getter method of {@link #mHiraganaKeyboardOn}.
     * 
     * @return result whether KDA mode.
     */
    protected final boolean isHiraganaKeyboard() {
        return mHiraganaKeyboardOn;
    }

    /**
     * Getter method of {@link #mAlphabetKeyboardOn}.
     * 
     * @return result whether Alphabet mode.
     */
    protected final boolean isAlphabetKeyboard() {
        return mAlphabetKeyboardOn;
    }

    /**
     * Getter method of {@link #mSymbolsKeyboardOn}.
     * 
     * @return result whether Symbols mode.
     */
    protected final boolean isSymbolKeyboard() {
        return mSymbolsKeyboardOn;
    }

    /**
     * The tag is cleared only when the popup was actually showing, so showPreview can show the
     * same key again afterward.
     */
    protected void removePreview() {
        if (mPreview.isShowing()) {
            mPreview.dismiss();

            mPreviewText.setTag(null);
        }
    }

    /**
     * Form the preview text
     * 
     * @param pkey the tapping key
     */
    protected void showPreview(Keyboard.Key pkey) {
        // The tag check skips the work when this key is already previewed. Content is chosen in
        // priority order: preview icon, then label, then icon. A key with none of them leaves the
        // text view's content as it was.
        Logging.D(TAG, "showPreview");
        Logging.I(AbstractENKeyboardView.class, "showPrevew");
        if (pkey != null && mPreviewText.getTag() != pkey) {
            Drawable previewIcon = pkey.iconPreview;

            removePreview();

            PopupWindow previewPopup = mPreview;
            if (previewPopup != null && previewIcon != null && mPreviewText != null) {
                // Bottom padding is half the gap between popup height and icon height; a 120 px
                // popup with an 80 px icon gives 20 px.
                int padding = previewPopup.getHeight() - previewIcon.getIntrinsicHeight();
                mPreviewText.setPadding(0, 0, 0, padding / 2);
            }

            if (previewIcon != null) {
                Logging.D(TAG, "if prevIcon is not null");
                mPreviewText.setCompoundDrawables(null, null, null, previewIcon);
                mPreviewText.setText(null);
            } else if (pkey.label != null) {
                Logging.D(TAG, "if key.label is not null");
                mPreviewText.setText(pkey.label);
                mPreviewText.setCompoundDrawables(null, null, null, null);
            } else if (pkey.icon != null) {
                Logging.D(TAG, "if key.icon is not null");
                mPreviewText.setCompoundDrawables(null, null, null, pkey.icon);
                mPreviewText.setText(null);
            }

            int popw = mPreview.getWidth();
            int poph = mPreview.getHeight();
            Drawable pbgDrawable =
                    ThemeManager.getInstance().getCurTheme().getPopupBackground(
                            mPreviewText.getContext());
            pbgDrawable.setBounds(0, 0, popw, poph);
            mPreviewText.setBackgroundDrawable(pbgDrawable);
            mPreview.setContentView(mPreviewText);
            mPreviewText.setTag(pkey);

            if (mOffsetInWindow == null) {
                mOffsetInWindow = new int[2];
            }
            getLocationInWindow(mOffsetInWindow);

            // Centers the popup over the key and puts its bottom at the key's top, adding the
            // view's window offset to convert to window coordinates. For example, a key at x=100,
            // width 60, with an 80 px popup gives x = 100 + (60 - 80) / 2 = 90.
            int x = pkey.x + (pkey.width - popw) / 2;
            int y = pkey.y - poph + mOffsetInWindow[1];

            previewPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
            mPreviewText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Get the tapping key
     * 
     * @param x the x coordinate to get
     * @param y the y coordinate to get
     * @return the tapping key
     */
    protected final Keyboard.Key getKey(int x, int y) {
        // Asks the keyboard for candidate indices near the point and returns the first whose area
        // contains it, or null when none does or no keyboard is set.
        if (mKeys == null)
            return null;
        int[] yx = mKeyboard.getNearestKeys(x, y);

        for (int yx_n : yx) {
            if (mKeys[yx_n].isInside(x, y))
                return mKeys[yx_n];
        }

        return null;
    }

    /**
     * Get the index of a specified key
     * 
     * @param key the key
     * @return the index of the specified key
     */
    protected final int getKeyIndex(Keyboard.Key key) {
        // Compares by reference, so only Key objects from the current mKeys match; any other key
        // gives -1.
        if (mKeys == null)
            return -1;
        for (int i = 0; i < mKeys.length; i++) {
            if (key == mKeys[i])
                return i;
        }

        return -1;
    }

    /**
     * Is Toggle key pressed or not?
     * 
     * @param key the target key
     * @return the result
     */
    protected final boolean isToggleModeKey(Keyboard.Key key) {
        // Matches by primary code, so any key sharing the remembered toggle key's code counts, and
        // null keys never match.
        return (key != null && mToggleModeKey != null && key.codes[0] == mToggleModeKey.codes[0]);
    }
    protected final boolean isBackSpaceKey(Keyboard.Key key) {
        return (key != null && mBackSpaceKey != null && key.codes[0] == mBackSpaceKey.codes[0]);
    }

    /**
     * Check if the {@code key} is a special key to input japanese (codes 1000 to 1010).
     * 
     * @param key The key to examine.
     * @return The result
     */
    protected boolean isSimejiActionJAKey(Keyboard.Key key) {
        // Inclusive range test between KEYCODE_SIMEJI_JA0 and KEYCODE_SIMEJI_JA10; maskedCodeJA
        // converts such a code to its offset from JA0.
        if (key == null)
            return false;

        if (key.codes == null)
            return false;

        int keyCode = key.codes[0];
        return SimejiSoftKeyboard.KEYCODE_SIMEJI_JA0 <= keyCode && keyCode <= SimejiSoftKeyboard.KEYCODE_SIMEJI_JA10;
    }

    /**
     * Is '゛' ？
     * 
     * @param key the key of the input method object.
     * @return true if the key is '゛' key
     */
    protected boolean isSimejiDakuonKey(Keyboard.Key key) {
        // The dakuten, kaomoji and capital templates all write -213 into index 16, so this is true
        // for whichever of those faces is shown.
        if (key == null)
            return false;

        if (key.codes == null)
            return false;

        return key.codes[0] == -213;
    }

    /**
     * Is no popup key?
     * 
     * @param key the key to examine.
     * @return true if defined as a no popup key
     */
    protected boolean isSimejiNoPopupKey(Keyboard.Key key) {
        // Uses the same -213 test as isSimejiDakuonKey.
        if (key == null)
            return false;

        if (key.codes == null)
            return false;

        return key.codes[0] == -213;
    }

    /**
     * Stores the down point and key that getDownX/getDownY and processActionUp0's same-key test
     * rely on; returning false lets the event reach the superclass.
     */
    protected boolean processActionDown0(int x, int y, Keyboard.Key pkey) {
        mDownX = x;
        mDownY = y;
        mDownKey = pkey;

        return false;
    }

    /**
     * 
     * @param x the x
     * @param y the y
     * @param pkey the pkey
     * @param isDownAndUp whether the released key is the same as the pressed key
     * @return result whether stopping the process action up.
     */
    protected boolean processActionUp0(int x, int y, Keyboard.Key pkey, boolean isDownAndUp) {
        // The mushroom key acts on release, and only when pressed and released on the same key; it
        // runs the same slide as the symbol-key long press.
        if (isDownAndUp && pkey.codes[0] == SimejiSoftKeyboard.KEYCODE_SIMEJI_MUSHROOM)
            mLightLongPressAction.run();
        return false;
    }

    /**
     * On ACTION_UP over a key coded -214 or -100, asks the soft keyboard to update its layout and
     * returns true. Every up event also zeroes the stored down and up coordinates, so the getters
     * read 0 between gestures.
     */
    protected boolean postTouchEvent(MotionEvent me) {
        boolean isBackExchanged = false;
        if (me.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) me.getX();
            int y = (int) me.getY() + AbstractKeyboardView.OFFSET;

            Keyboard.Key upKey = getKey(x, y);

            if (null != upKey && (upKey.codes[0] == -214 || upKey.codes[0] == -100)) {
                if (mSoftKeyboard != null) {
                    mSoftKeyboard.updateKeyboard();
                }
                isBackExchanged = true;
            }

            mDownX = 0;
            mDownY = 0;
            mUpX = 0;
            mUpY = 0;
        }
        return isBackExchanged;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Pops the save made in draw before the superclass paints, so what onDraw paints does not
        // carry the translate and scale set there; it relies on draw having saved first.
        canvas.restore();
        super.onDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        // Transforms the canvas before the superclass draws. With an align mode available, it
        // shifts right by the keyboard shift and, for right alignment, also scales the width.
        // Otherwise it scales by the ratio of default height to view height. Translate is applied
        // after scale, so shifts are in scaled units.
        KbdSizeAdjustUtils kbdSizeAdjustUtils = KbdSizeAdjustUtils.getInstance();
        canvas.save();
        if (kbdSizeAdjustUtils.checkAlignModeAvailable()) {

            canvas.translate(kbdSizeAdjustUtils.getKbdShiftX(), 0);
            if (kbdSizeAdjustUtils.getKbdAlignMode() == KbdSizeAdjustUtils.ALIGN_RIGHT) {
                // this align mode also scales the width
                canvas.scale(kbdSizeAdjustUtils.getKbdSizeFactorInWidth(), 1.0f);
            }

        } else { // default align mode, keep the aspect ratio
            float scaleX;
            float scaleY;
            float shiftX;
            float shiftY;
            // Stretch case: default height 600 on a 500 px view gives scaleY = 1.2 with no shift.
            if (kbdSizeAdjustUtils.getKbdDefaultHeight() > getHeight()) { // stretch
                scaleX = 1.0f;
                scaleY = 1.0f * kbdSizeAdjustUtils.getKbdDefaultHeight() / getHeight();
                shiftX = 0.0f;
                shiftY = 0.0f;
            } else {
                scaleY = 1.0f;
                // The view is at least as tall as the default here, so scaleX is at least 1 and
                // shiftX is zero or negative. For default height 400, view height 500 and default
                // width 1080: scaleX = 1.25 and shiftX = 1080 * (1 - 1.25) / 2 = -135, which is
                // about -169 px on screen after scaling.
                scaleX = 1.0f * getHeight() / kbdSizeAdjustUtils.getKbdDefaultHeight();
                shiftX = kbdSizeAdjustUtils.getKbdDefaultWidth() * (1.0f - scaleX) / 2;
                shiftY = 0.0f;
            }
            canvas.scale(scaleX, scaleY);
            canvas.translate(shiftX, shiftY);
        }
        super.draw(canvas);
    }

    /**
     * Check whether the input character is alphabet or not.
     * 
     * @param ch The input character
     * @return The result
     */
    protected final static boolean isAlphabet(int ch) {
        // ASCII letters only; accented or full-width letters count as non-alphabet.
        return isLowerCase(ch) || isUpperCase(ch);
    }

    /**
     * Check whether the input character is lowercase character or not.
     * 
     * @param ch The input character
     * @return The result
     */
    protected final static boolean isLowerCase(int ch) {
        return 'a' <= ch && ch <= 'z';
    }

    /**
     * Check whether the input character is uppercase character or not.
     * 
     * @param ch The input character
     * @return The result
     */
    protected final static boolean isUpperCase(int ch) {
        return 'A' <= ch && ch <= 'Z';
    }

    /**
     * Append the tail on alph and judge whether it is safe.
     * 
     * @param alph StringBuilder for accumulating input char
     * @param next The input character
     * @return The result
     */
    public final static boolean isSafe(StringBuilder alph, char next) {
        // Appends next only when both it and alph's first character are ASCII letters, then tests
        // the lowercased buffer; otherwise alph is unchanged and the result is true. alph must not
        // be empty, since charAt(0) throws on an empty builder. The appended character stays even
        // when the result is false. Example: "k" plus 'y' becomes "ky", which is in ROMKAN_SET.
        boolean response = true;

        if (isAlphabet(next) && isAlphabet(alph.charAt(0))) {
            alph.append(next);
            response = isSafe(alph.toString().toLowerCase(Locale.getDefault()));
        }

        return response;
    }

    /**
     * Append the tail on alph and judge whether it is safe.
     * 
     * @param alph StringBuilder for accumulating input String
     * @param next The input character
     * @return The result
     */
    public final static boolean isSafe(StringBuilder alph, String next) {
        // Unlike the char overload, only next's first character is checked, not alph's; an empty
        // next throws from charAt(0). Appended text remains in alph whatever the result.
        boolean response = true;
        if (next == null || isAlphabet(next.charAt(0))) {
            alph.append(next);
            response = isSafe(alph.toString().toLowerCase(Locale.getDefault()));
        }
        return response;
    }

    /**
     * Judge whether the input romaji is safe. This method look up "ROMKAN_SET".
     * 
     * @param alph the input String
     * @return The result
     */
    protected final static boolean isSafe(String alph) {
        // Exact, case-sensitive lookup; both StringBuilder overloads lowercase the text with the
        // default locale before calling this.
        return ROMKAN_SET.contains(alph);
    }

    /**
     * Inside the Redundancy box on both axes the result is CENTER; otherwise the larger axis wins,
     * with ties going to the vertical axis, and positive y means DOWN because screen y grows
     * downward. Example: from (100,100) to (130,110) with Redundancy 10 gives dx 30 > dy 10, so
     * RIGHT.
     */
    protected final int theDirection(final int oldx, final int oldy, final int x, final int y,
            final int Redundancy) {
        int x_offset = x - oldx;
        int y_offset = y - oldy;
        int abs_offset_x = Math.abs(x_offset);
        int abs_offset_y = Math.abs(y_offset);

        if (abs_offset_x <= Redundancy && abs_offset_y <= Redundancy) {
            return Direction.CENTER;
        } else if (abs_offset_y < abs_offset_x) {
            if (x_offset > 0) {
                return Direction.RIGHT;
            } else {
                return Direction.LEFT;
            }
        } else {
            if (y_offset > 0) {
                return Direction.DOWN;
            } else {
                return Direction.UP;
            }
        }
    }

    /**
     * Outside the dead zone only UP or DOWN is possible: UP requires moving more than Redundancy
     * upward, and every other move, including a purely horizontal one, is DOWN. Example:
     * Redundancy 10 and a move of (+30, -5) leave the box by x, but -5 is not below -10, so DOWN.
     */
    protected final int theNumberDirection(final int oldx, final int oldy, final int x, final int y,
            final int Redundancy) {
        int x_offset = x - oldx;
        int y_offset = y - oldy;
        int abs_offset_x = Math.abs(x_offset);
        int abs_offset_y = Math.abs(y_offset);

        if (abs_offset_x <= Redundancy && abs_offset_y <= Redundancy) {
            return Direction.CENTER;
        }
        if (y_offset < -Redundancy) {
            return Direction.UP;
        } else {
            return Direction.DOWN;
        }
    }

    /**
     * setKeyboard.
     */
    @Override
    public void setKeyboard(SimejiKeyboard k) {
        Logging.D(TAG, "setKeyboard " + count++);
        // The public setter always rescans the layout for toggle, backspace and symbol keys.
        setKeyboard(k, true);
    }

    /**
     * setKeyboard.
     * 
     * @param k instance of Keyboard object
     * @param set result that show whether setKeyboard.
     */
    protected void setKeyboard(SimejiKeyboard k, boolean set) {
        // The superclass is always updated, but mKeys and the remembered keys change only when k
        // differs from the stored keyboard. With set true, the scan keeps the last key coded
        // -230/-231/-232 as toggle, -214/-100 as backspace, and the symbol code as symbol key.
        // These fields are only overwritten, so a layout lacking one keeps the previous keyboard's
        // reference.
        super.setKeyboard(k);
        Logging.I(AbstractKeyboardView.class, "setKeyboard:" + k + ", " + set);
        if (k != null && mKeyboard != k) {
            mKeyboard = k;
            List<Keyboard.Key> tmpkeys = k.getKeys();
            mKeys = tmpkeys.toArray(new Keyboard.Key[tmpkeys.size()]);

            if (set && mKeys != null) {

                int size = mKeys.length;
                Keyboard.Key nkey;
                for (int i = 0; i < size; i++) {
                    nkey = mKeys[i];
                    if (nkey.codes[0] == -230
                            || nkey.codes[0] == -231
                            || nkey.codes[0] == -232) {
                        mToggleModeKey = nkey;
                    } else if (nkey.codes[0] == -214
                            || nkey.codes[0] == -100) {
                        mBackSpaceKey = nkey;
                    } else if (nkey.codes[0] == SimejiSoftKeyboard.KEYCODE_SIMEJI_SYMBOL) {
                        mSymbolKey = nkey;
                    }
                }
                setKeyboardState();
            }
            // Replacement is allowed unless k is the soft keyboard's cursor layout; with no soft
            // keyboard yet it is allowed.
            mKeyReplacement = (mSoftKeyboard == null
                    || k.mResId != mSoftKeyboard.getCursorKeyboardResId());
            // On portrait full keyboards the remembered symbol key gets the QWERTY-style symbol
            // icons and is redrawn.
            if (mSoftKeyboard != null && mSoftKeyboard.isPortraitMode()
                    && mSoftKeyboard.isAllFullKeyboard() && mSymbolKey != null) {
                mSymbolKey.icon =
                        getContext().getResources()
                                .getDrawable(R.drawable.key_12key_pict_sym_qwerty);
                mSymbolKey.iconNonShadow =
                        getContext().getResources().getDrawable(
                                R.drawable.key_12key_pict_sym_qwerty_b);
                invalidateKey(mSymbolKey);
            }
        }
    }

    /**
     * Must precede touch handling: it provides the soft keyboard that nearly every onTouchEvent
     * branch uses, derives the mode flags and loads preferences, including the event processor's.
     */
    public void setSoftKeyboard(SimejiSoftKeyboard softkbd, boolean isJaFlick, boolean isEnFlick) {
        mSoftKeyboard = softkbd;
        mIsJaFlick = isJaFlick;
        mIsEnFlick = isEnFlick;
        setKeyboardState();
        setPreferences();
    }

    /**
     * External English mode sets only the hiragana and alphabet flags, so mSymbolsKeyboardOn keeps
     * its previous value. Otherwise mode 0 sets hiragana, 1 symbols, 4 alphabet, and any other
     * mode clears all three. With no soft keyboard and no external mode, nothing changes.
     */
    private void setKeyboardState() {
        if (KeyboardManager.getInstance().isExtEnMode()) {
            mHiraganaKeyboardOn = false;
            mAlphabetKeyboardOn = true;
        } else if (mSoftKeyboard != null) {
            mHiraganaKeyboardOn = false;
            mAlphabetKeyboardOn = false;
            mSymbolsKeyboardOn = false;
            int mode = mSoftKeyboard.getkeyboardmode();
            switch (mode) {
                case 0:
                    mHiraganaKeyboardOn = true;
                    break;
                case 1:
                    mSymbolsKeyboardOn = true;
                    break;
                case 4:
                    mAlphabetKeyboardOn = true;
                    break;
                default:
            }
        }
    }

    /**
     * Offset of a Japanese action code from JA0; for example JA0 + 3 gives 3.
     */
    protected int maskedCodeJA(int code) {

        return code - SimejiSoftKeyboard.KEYCODE_SIMEJI_JA0;
    }

    /**
     * Loads this view's settings from the input method's default shared preferences, then lets the
     * event processor reload its own.
     */
    public void setPreferences() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mWnn);
        setPreferences(pref);
        if (mEventProcessor != null) {
            mEventProcessor.setPreferences();
        }
    }

    private void setPreferences(SharedPreferences pref) {

        // set the flick dist.
        Logging.I(AbstractKeyboardView.class, "setPreferences");
        // The dimension resource is the fallback for both flick ranges; sMoveSmallRedundancy is
        // the smaller of the two, so ranges 12 and 18 give 12.
        int defaultFlickDis =
                mWnn.getResources().getDimensionPixelSize(R.dimen.flick_redundancy);
        sMoveRedundancy = pref.getInt("flick_range", defaultFlickDis);
        sMoveENRedundancy = pref.getInt("flick_range_en", defaultFlickDis);
        sMoveSmallRedundancy = Math.min(sMoveRedundancy, sMoveENRedundancy);
        // set the toggle duration.
        sToggleDuration = pref.getInt("toggle_duration", 1000);

        // set the key_flicktoggleduration
        sFlickToggleDuration = pref.getInt("key_flicktoggleduration", DEF_FLICKTOGGLE_DURATION);
        Logging.D("FlickToggleDuration:" + sFlickToggleDuration);
        // 12-key for katakana.
        sKatakanaKeyOn = pref.getBoolean(KATAKANA_KEY_ON, true);

        // 12-key for candy; the candy key is always turned off afterwards.
        sCandyKeyOn = pref.getBoolean(CANDY_KEY_ON, false);
        sCandyKeyOn = false;
        // candy-key flick for toggline.
        sFlickToggleOn = pref.getBoolean("flick_toggle", true);

        // 12-key for flicks popup.
        mPopupAllFlicksOn = pref.getBoolean("popup_all_flicks", false);

        // 12-key for flicks popup.
        mPopupFlicksOn = pref.getBoolean("popup_flicks", false);

        // 12-key shows flicks.
        mShowFlickOn = pref.getBoolean("show_flick", true);

        // 12-key bell keytop switch.
        mSwitchBellKeytopOn = pref.getBoolean("bell_switch_keytop", true);

        // set the inputVerifier.
        mInputVerifierOn = pref.getBoolean("qwerty_input_verifier", false);

        Logging.D("--set advanced preferences/" + "move_range" + sMoveRedundancy
                + ", show_flick:" + mShowFlickOn + ", bell_switch:" + mSwitchBellKeytopOn
                + ", input_verifier:" + mInputVerifierOn);

        // Any symbol keyboard type other than 0 counts as QWERTY numbers, which sends symbol-mode
        // touches to the superclass instead of mEventProcessor.
        int type = SimejiPreference.getSymbolKeyboardType(mWnn);
        if (type == 0) { // 12key
            mIsQwertyNumKeyboard = false;
        } else {
            mIsQwertyNumKeyboard = true;
        }
    }

    /**
     * the 12keyboard change key and spechial make.
     * 
     * @param replacekey new key setting.
     * @param startindex key index.
     */
    protected final void setKey(ReplaceKey replacekey, final int startindex) {

        // Copies label, icons, code, repeat flag and popup from the template onto one layout key
        // in place. The change persists on that Key object until another replacement or a new
        // keyboard.
        if (replacekey == null || mKeys == null)
            return;
        int si = startindex;// start index
        // skip keys with code -2008 before the target index
        for (int i = 0; i <= si && i < mKeys.length; i++) {
            // The loop bound grows with si, so each such key moves the target one slot right. For
            // example, startindex 9 with -2008 keys at 3 and 5 ends at 11.
            if (mKeys[i].codes[0] == -2008) {
                si++;
            }
        }
        // An out-of-range target leaves keys untouched, but the redraw below still runs with that
        // index.
        if (si >= 0 && si < mKeys.length) {
            mKeys[si].label = replacekey.label;
            mKeys[si].icon = replacekey.icon;
            mKeys[si].iconNonShadow = replacekey.iconNonShadow;
            mKeys[si].codes[0] = replacekey.codes[0];
            mKeys[si].repeatable = replacekey.repeatable;
            mKeys[si].popupResId = replacekey.popup;
        }
        // Exceptions from the redraw, including those from an out-of-range index, are caught and
        // dropped.
        try {
            invalidateKey(si);
        } catch (Exception e) {

        }
    }

    /**
     * Puts the right arrow into index 9. Nothing changes in symbol mode, when replacement is off,
     * or on layouts with more than 24 keys.
     */
    public void onLeftKeyPress() {
        if (mSoftKeyboard != null && mSoftKeyboard.isSymbolMode())

        {
            return;
        }
        if (!mKeyReplacement || mKeys == null || mKeys.length > 24) {
            return;
        }

        setKey(mRightArrowKey, mRightArrowKey.index);
    }

    /**
     * Template of the key attributes that setKey copies; index is the target before setKey's -2008
     * adjustment.
     */
    protected class ReplaceKey {
        CharSequence label;
        Drawable icon;
        Drawable iconNonShadow;
        int[] codes = new int[1];
        int index;
        int popup;
        boolean repeatable;

        public ReplaceKey() {
        }

        public ReplaceKey(Keyboard.Key key, int index) {
            icon = key.icon;
            popup = key.popupResId;
            // The codes array is shared with the source key, not copied, so a later setKey on that
            // key also changes this template's code.
            codes = key.codes;
            repeatable = key.repeatable;
            this.index = index;
        }
    }

    /**
     * Counterpart of onCursorNoInput. It always restores the plain enter face. With replacement on
     * and at most 24 keys, hiragana mode shows henkan at 14, the katakana key at 10 and dakuten at
     * 16. English flick mode with shift status other than 1 shows the capital key. The English
     * branch's early return also skips replaceKaomojiToKanaIcon.
     */
    public void onCursorRightEdge() {
        Logging.I(AbstractKeyboardView.class, "onCursorRightEdge");
        repalceEnterAticonToEnterKey();
        if (mKeyReplacement && mKeys != null && mKeys.length <= 24) {
            if (mWnn.isHiraganaMode()) {
                replaceSpaceToHenkanIcon();
                replaceSymbolToKanaIcon();
                replaceKaomojiToDakutenIcon();
            } else {
                if (!mSoftKeyboard.isEnglishMode() || !mSoftKeyboard.isEnFlick()
                        || mSoftKeyboard.getShiftStatus() == 1) {
                    return;
                }
                replaceShiftIconToCapitalIcon();
            }
        }
        replaceKaomojiToKanaIcon();
    }

    /**
     * setKaomojiKey
     */
    private void replacemDakutenToKaomojiIcon() {
        // Layout size picks the slot: at most 24 keys gives index 16 with code -213, 25 to 39 keys
        // gives index 30 with the katakana code, and 40 or more gives index 40; a 35-key layout
        // uses 30. Code and index are reset on every call because one template serves all cases.
        if (mWnn == null || !mWnn.isHiraganaMode() || mKeys == null) {
            return;
        }
        if (mKaomojiKey == null) {
            mKaomojiKey = new ReplaceKey();
            Resources r = getResources();
            mKaomojiKey.icon = r.getDrawable(R.drawable.key_12key_face);
            mKaomojiKey.iconNonShadow = r.getDrawable(R.drawable.key_12key_face_b);
            mKaomojiKey.codes[0] = -213;
            mKaomojiKey.index = 16;
            mKaomojiKey.popup = R.drawable.key_12key_face_b;
            mKaomojiKey.repeatable = false;
        }
        if (mKeys.length <= 24) {
            mKaomojiKey.codes[0] = -213;
            mKaomojiKey.index = 16;
            setKey(mKaomojiKey, mKaomojiKey.index);
        } else if (mKeys.length < 40) {
            mKaomojiKey.codes[0] = SimejiSoftKeyboard.KEYCODE_SIMEJI_KATAKANA;
            mKaomojiKey.index = 30;
            setKey(mKaomojiKey, mKaomojiKey.index);
        } else {
            mKaomojiKey.codes[0] = SimejiSoftKeyboard.KEYCODE_SIMEJI_KATAKANA;
            mKaomojiKey.index = 40;
            setKey(mKaomojiKey, mKaomojiKey.index);
        }
    }

    /**
     * setDakutenKey
     */
    private void replaceKaomojiToDakutenIcon() {
        // Checks only layout size; the hiragana check is left to onCursorRightEdge, its caller.
        if (mKeys == null || mKeys.length > 24) {
            return;
        }
        if (mDakutenKey == null) {
            Resources r = getResources();
            mDakutenKey = new ReplaceKey();
            mDakutenKey.label = null;
            mDakutenKey.icon = r.getDrawable(R.drawable.key_12key_dakuten);
            mDakutenKey.iconNonShadow = r.getDrawable(R.drawable.key_12key_dakuten_b);
            mDakutenKey.codes[0] = -213;
            mDakutenKey.index = 16;
            mDakutenKey.popup = R.drawable.key_12key_dakuten_b;
            mDakutenKey.repeatable = false;
        }
        setKey(mDakutenKey, mDakutenKey.index);
    }

    /**
     * replace Kana key
     */
    protected void replaceKaomojiToKanaIcon() {
        // Needs hiragana mode and at least 35 keys. Layouts of up to 40 keys get the kana key at
        // index 30, larger ones at index 40.
        if (!mWnn.isHiraganaMode()) {
            return;
        }

        if (mKeys == null || mKeys.length < 35) {
            return;
        }

        if (mKanaKey == null) {
            mKanaKey = new ReplaceKey();
            mKanaKey.label = "カナ";
            mKanaKey.codes[0] = SimejiSoftKeyboard.KEYCODE_SIMEJI_KATAKANA;
            mKanaKey.index = 30;
            mKanaKey.repeatable = false;
        }
        if (mKeys.length <= 40) {
            mKanaKey.index = 30;

            setKey(mKanaKey, mKanaKey.index);
        } else {
            mKanaKey.index = 40;

            setKey(mKanaKey, mKanaKey.index);
        }
    }

    /**
     * replace space key with henkan key
     */
    private final void replaceSpaceToHenkanIcon() {
        // The template is built even when it will not be applied. It is applied only on the
        // hiragana keyboard with at most 24 keys, and code -200 replaces the space code -215 that
        // replaceHenkanToSpaceIcon writes into the same index 14.
        if (mHankenKey == null) {
            Resources r = getResources();
            mHankenKey = new ReplaceKey();
            mHankenKey.icon = r.getDrawable(R.drawable.key_12key_henkan);
            mHankenKey.iconNonShadow = r.getDrawable(R.drawable.key_12key_henkan_b);
            mHankenKey.codes[0] = -200;
            mHankenKey.index = 14;
            mHankenKey.repeatable = true;
        }
        if (isHiraganaKeyboard() && mHankenKey != null && mKeys != null && mKeys.length <= 24) {
            setKey(mHankenKey, mHankenKey.index);
        }
    }

    private final void replaceHenkanToSpaceIcon() {
        if (mSpaceKey == null) {
            Resources r = getResources();
            mSpaceKey = new ReplaceKey();
            mSpaceKey.icon = r.getDrawable(R.drawable.keys_space);
            mSpaceKey.iconNonShadow = r.getDrawable(R.drawable.keys_space_b);
            mSpaceKey.codes[0] = -215;
            mSpaceKey.index = 14;
            mSpaceKey.repeatable = true;
        }

        if (isHiraganaKeyboard() && mSpaceKey != null && mKeys != null && mKeys.length <= 24) {
            setKey(mSpaceKey, mSpaceKey.index);
        }
    }

    /**
     * Index 10 is the same slot replaceSymbolToKanaIcon fills with mKatakanaKey, so the two swap
     * that key's face.
     */
    private final void replaceKanaToSymbolIcon() {
        if (mSymbolReplaceKey == null) {
            Resources r = getResources();
            mSymbolReplaceKey = new ReplaceKey();
            mSymbolReplaceKey.label = null;
            mSymbolReplaceKey.icon = r.getDrawable(R.drawable.key_12key_pict_sym);
            mSymbolReplaceKey.iconNonShadow = r.getDrawable(R.drawable.key_12key_pict_sym_b);
            mSymbolReplaceKey.popup = R.drawable.key_12key_pict_sym_b;
            mSymbolReplaceKey.codes[0] = SimejiSoftKeyboard.KEYCODE_SIMEJI_SYMBOL;
            mSymbolReplaceKey.index = 10;
            mSymbolReplaceKey.repeatable = false;
        }
        if (isHiraganaKeyboard() && mSymbolReplaceKey != null && mKeys != null && mKeys.length <= 24) {
            setKey(mSymbolReplaceKey, mSymbolReplaceKey.index);
        }
    }

    private void replaceSymbolToKanaIcon() {
        // In hiragana mode puts mKatakanaKey at index 10 unless the katakana preference is off; it
        // is reached from onCursorRightEdge after mWnn reports hiragana mode.
        ReplaceKey replaceKey = null;
        if (mSoftKeyboard.isHiraganaMode()) {
            if (!sKatakanaKeyOn)
                return;
            replaceKey = mKatakanaKey;
        }
        setKey(replaceKey, replaceKey.index);
    }

    @Override
    public void updataKeytopColor() {
        // After the superclass recolors the keys, reapplies the no-input faces through
        // onCursorNoInput.
        super.updataKeytopColor();
        onCursorNoInput();
    }

    /**
     * set candy key
     */
    public void setCandyKey() {
        // Does nothing while sCandyKeyOn is false, in cursor mode, or without keys or soft
        // keyboard. Otherwise layouts of at most 24 keys with the L2 converter enabled get the '+'
        // key at 16; every other case falls to setNonCandyKey.
        if (!sCandyKeyOn || mKeys == null || mSoftKeyboard == null
                || mSoftKeyboard.isCursorMode()) {
            return;
        }
        if (mKeys.length <= 24 && mWnn.isEnableL2Converter()) {
            if (mCandyKey == null) {
                mCandyKey = new ReplaceKey();
                mCandyKey.label = "+";
                mCandyKey.icon = null;
                mCandyKey.codes[0] = SimejiSoftKeyboard.KEYCODE_SIMEJI_CANDY;
                mCandyKey.index = 16;
                mCandyKey.repeatable = false;
            }
            setKey(mCandyKey, mCandyKey.index);
        } else {
            setNonCandyKey();
        }

    }

    /**
     * set non candy key
     */
    public void setNonCandyKey() {
        // Restores dakuten at 16 when candy keys are on. It shares mDakutenKey with
        // replaceKaomojiToDakutenIcon and builds it without a shadowless icon, so whichever method
        // builds it first fixes the cached icons.
        if (!sCandyKeyOn || mKeys == null || mSoftKeyboard.isCursorMode() || mKeys.length > 24) {
            return;
        }
        if (mDakutenKey == null) {
            Resources r = getResources();

            mDakutenKey = new ReplaceKey();
            mDakutenKey.label = null;
            mDakutenKey.icon = r.getDrawable(R.drawable.key_12key_dakuten);
            mDakutenKey.codes[0] = -213;
            mDakutenKey.index = 16;
            mDakutenKey.popup = R.drawable.key_12key_dakuten_b;
            mDakutenKey.repeatable = false;
        }
        setKey(mDakutenKey, mDakutenKey.index);
    }

    /**
     * Like setNonCandyKey, but without the candy-flag and cursor-mode checks, so it applies on any
     * layout of at most 24 keys.
     */
    public void setNonCandyKeyForce() {
        if (mKeys == null || mKeys.length > 24) {
            return;
        }
        if (mDakutenKey == null) {
            Resources r = getResources();

            mDakutenKey = new ReplaceKey();
            mDakutenKey.label = null;
            mDakutenKey.icon = r.getDrawable(R.drawable.key_12key_dakuten);
            mDakutenKey.codes[0] = -213;
            mDakutenKey.index = 16;
            mDakutenKey.popup = R.drawable.key_12key_dakuten_b;
            mDakutenKey.repeatable = false;
        }
        setKey(mDakutenKey, mDakutenKey.index);
    }

    /**
     * replace capital key with shift key
     */
    private final void replaceCapitalIconToShiftIcon() {

        // Restores the shift key at 16 in English flick mode on layouts of at most 24 keys, then
        // passes the soft keyboard's shift status to setShifted.
        if (mAlphaShiftKey == null) {

            Resources r = getResources();
            mAlphaShiftKey = new ReplaceKey();
            mAlphaShiftKey.label = null;
            mAlphaShiftKey.icon = r.getDrawable(R.drawable.keys_shift);
            mAlphaShiftKey.codes[0] = Keyboard.KEYCODE_SHIFT;
            mAlphaShiftKey.index = 16;
            mAlphaShiftKey.popup = R.drawable.keys_shift_b;
            mAlphaShiftKey.repeatable = false;
        }
        if (mSoftKeyboard != null && mSoftKeyboard.isEnglishMode() && mSoftKeyboard.isEnFlick()
                && mAlphaShiftKey != null && mKeys != null && mKeys.length <= 24) {
            setKey(mAlphaShiftKey, mAlphaShiftKey.index);
            setShifted(mSoftKeyboard.getShiftStatus());
        }
    }

    /**
     * replace shift key with capital key
     */
    public final void replaceShiftIconToCapitalIcon() {
        // Under the same conditions puts the capital key, coded -213, at 16; onCursorRightEdge
        // calls it only when the shift status is not 1.
        if (mAlphaCapitalKey == null) {

            Resources r = getResources();
            mAlphaCapitalKey = new ReplaceKey();
            mAlphaCapitalKey.label = null;
            mAlphaCapitalKey.icon = r.getDrawable(R.drawable.key_12key_alphashift);
            mAlphaCapitalKey.codes[0] = -213;
            mAlphaCapitalKey.index = 16;
            mAlphaCapitalKey.popup = R.drawable.key_12key_alphashift_b;
            mAlphaCapitalKey.repeatable = false;
        }

        if (mSoftKeyboard != null && mSoftKeyboard.isEnglishMode() && mSoftKeyboard.isEnFlick()
                && mAlphaCapitalKey != null && mKeys != null && mKeys.length <= 24) {
            setKey(mAlphaCapitalKey, mAlphaCapitalKey.index);
            setShifted(mSoftKeyboard.getShiftStatus());
        }
    }

    /**
     * Supplied by subclasses for hiragana mode; onTouchEvent calls them only when
     * mHiraganaKeyboardOn is set, and calls the move handler only with Japanese flick enabled.
     */
    protected abstract ReturnProcess processActionDown(int x, int y, Keyboard.Key pkey);

    protected abstract boolean processActionMove(MotionEvent me);

    protected abstract ReturnProcess processActionUp(int x, int y, Keyboard.Key pkey);

    /**
     * set the flag for replace the key
     * 
     * @param flag enable replace or not
     */
    public final void setKeyReplacement(final boolean flag) {
        // setKeyboard recomputes this flag whenever the keyboard object changes, replacing any
        // value set here.
        mKeyReplacement = flag;
    }

    public abstract void onChangingKeyboard();

    public abstract void onClosingKeyboard();

    public int getDownX() {
        // Reads 0 between gestures because postTouchEvent clears the coordinates on every up
        // event.
        return mDownX;
    }

    public int getDownY() {
        return mDownY;
    }

    public int getUpX() {
        return mUpX;
    }

    public int getUpY() {
        return mUpY;
    }

}

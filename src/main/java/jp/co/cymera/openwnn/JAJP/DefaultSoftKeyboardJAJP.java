package jp.co.cymera.openwnn.JAJP;

import android.content.SharedPreferences;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.kbd.KeyboardOverlayView;
import com.talrabex.android.input.riyu.kbd.SlidableKeyboardBase;
import com.talrabex.android.input.riyu.kbd.behindpanel.KeyboardBehindPannelLayout;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.co.cymera.openwnn.DefaultSoftKeyboard;
import jp.co.cymera.openwnn.OpenWnn;
import jp.co.cymera.openwnn.OpenWnnEvent;
import jp.co.cymera.openwnn.OpenWnnJAJP;
import jp.obdanor.internation.keyboard.KeyboardManager;
import jp.obdanor.simeji.kdb.adjust.AlignAdjustLayout;
import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboardView;

/**
 * The Japanese soft keyboard: key modes (kana, symbols, cursor, English, numbers), the keyboard
 * view for the chosen layout, the panel that slides in behind it, and the key codes of the
 * Japanese layouts.
 */
public abstract class DefaultSoftKeyboardJAJP extends DefaultSoftKeyboard {

    /** Layouts of the keyboard types */
    public enum KeyboardType {
        TOGGLE, FLICK, BELL, QWERTY, QWERTYEX, AZERTY
    }

    /** Key modes: the last index of mKeyboardResId but one */
    private static final int KEYMODE_HIRAGANA = 0;
    private static final int KEYMODE_SYMBOL = 1;
    private static final int KEYMODE_CURSOR = 2;
    private static final int KEYMODE_ALPHABET = 4;
    private static final int KEYMODE_NUMBER = 8;

    /** Key codes of the Japanese layouts */
    private static final int KEYCODE_TOGGLE_FIRST = -211;
    private static final int KEYCODE_TOGGLE_LAST = -201;
    private static final int KEYCODE_DAKUTEN = -213;
    private static final int KEYCODE_DEL = -214;
    private static final int KEYCODE_SPACE = -215;
    private static final int KEYCODE_ENTER = -216;
    private static final int KEYCODE_RIGHT = -217;
    private static final int KEYCODE_LEFT = -218;
    private static final int KEYCODE_HENKAN = -200;
    private static final int KEYCODE_QWERTY_DEL = -100;
    private static final int KEYCODE_QWERTY_ENTER = -101;
    private static final int KEYCODE_QWERTY_MODE = -114;
    private static final int KEYCODE_SHIFT = -1;

    /** Toggle tables of the kana keys -201 (あ) to -210 (わ) and -211 (punctuation) */
    private static final String[] JP12_TOGGLE_TABLES = {
            "あいうえおぁぃぅぇぉ", "かきくけこ", "さしすせそ", "たちつてとっ", "なにぬねの",
            "はひふへほ", "まみむめも", "やゆよゃゅょ", "らりるれろ", "わをんゎー", "、。？！…・"
    };

    /** Toggle tables of the English keys -201 to -211: the rows of EnToggleEventProcessor's flicks */
    private static final String[] EN12_TOGGLE_TABLES = {
            "@/:_1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", "'\"&-0", ",.?!;"
    };

    protected KeyboardType mKeyboardTypeJa = KeyboardType.FLICK;

    protected KeyboardType mKeyboardTypeEn = KeyboardType.QWERTY;

    /** The mode that leaving symbols or the cursor keyboard returns to */
    protected int mPreservedKeyMode = KEYMODE_HIRAGANA;

    /** -1: the symbol keyboard type of the preferences */
    protected int mCurSymbolKeyboardType = -1;

    /** Set to swallow the next key */
    protected boolean mDisableKeyInput = false;

    /** The only key modes the editor allows, or null */
    protected int[] mLimitedKeyMode = null;

    /** The key mode the editor prefers, or -1 */
    protected int mPreferenceKeyMode = -1;

    /** Nothing is being composed */
    protected boolean mNoInput = true;

    /** The frame over the keyboard for the copy and emoji panels */
    protected FrameLayout mCopyAndPasteLayout;

    protected AlignAdjustLayout mAlignAdjustLayout;

    private SlidableKeyboardBase mKeyboardBase;

    private KeyboardBehindPannelLayout mBehindMenu;

    private KeyboardOverlayView mOverlayView;

    private boolean mBehindMenuReady = false;

    private boolean mCapsLock = false;

    private boolean mLongPressFlag = false;

    private EditorInfo mEditorInfo;

    private LayoutInflater getInflater() {
        // Keyboard views take the service itself as their context.
        return LayoutInflater.from(mWnn).cloneInContext(mWnn);
    }

    @Override
    protected void createMainView() {
        LayoutInflater inflater = getInflater();
        mMainView = (ViewGroup) inflater.inflate(R.layout.keyboard_default_main, null);
        mKeyboardFrame = (FrameLayout) mMainView;
        mSubView = (ViewGroup) inflater.inflate(R.layout.keyboard_default_sub, null);
        mKeyboardFrame.addView(mSubView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        mKeyboardBase = (SlidableKeyboardBase) mMainView.findViewById(R.id.keyboard_base);
        mBehindMenu = (KeyboardBehindPannelLayout) mMainView.findViewById(R.id.behind_panel);
        mOverlayView = (KeyboardOverlayView) mMainView.findViewById(R.id.keyboard_overlay_view);
        mCopyAndPasteLayout = (FrameLayout) mMainView.findViewById(R.id.copy_and_paste_content);
        mAlignAdjustLayout = (AlignAdjustLayout) mMainView.findViewById(R.id.align_adjust_layout);
        mAlignAdjustLayout.setOpenWnnSimeji(mWnn);
        mKeyboardBase.setViews(mBehindMenu, mOverlayView);
        mOverlayView.setKeyboardBase(mKeyboardBase);
        mBehindMenuReady = false;
        KbdSizeAdjustUtils.getInstance(mWnn.getApplicationContext());
    }

    /**
     * The layout of the keyboard view for the Japanese keyboard type.
     */
    private int getKeyboardViewLayout() {
        // The simple bell layout leaves mKeyboardTypeJa as it was, so bell is told by the layout.
        int kana = (mKeyboardResId == null) ? 0
                : mKeyboardResId[mCurrentLanguage][mDisplayMode][mCurrentKeyboardType][0][0][0];
        if (kana == R.xml.keyboard_simeji_bell || kana == R.xml.keyboard_simeji_bell_complex) {
            return R.layout.keyboard_simeji_bell;
        }
        switch (mKeyboardTypeJa) {
        case TOGGLE:
            return R.layout.keyboard_simeji_toggle;
        case BELL:
            return R.layout.keyboard_simeji_bell;
        case QWERTY:
        case QWERTYEX:
        case AZERTY:
            return R.layout.keyboard_simeji_qwerty_ja;
        default:
            return R.layout.keyboard_simeji_flick;
        }
    }

    @Override
    protected void createKeyboardView() {
        if (mKeyboardView != null) {
            mKeyboardView.closing();
            mKeyboardBase.removeView(mKeyboardView);
        }
        mKeyboardView = (SimejiKeyboardView) getInflater().inflate(getKeyboardViewLayout(), null);
        mKeyboardView.setOnKeyboardActionListener(this);
        mKeyboardBase.addView(mKeyboardView, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mCurrentKeyboard = null;
    }

    /**
     * The keyboard of the current language, orientation, type, shift state and key mode.
     */
    public SimejiKeyboard createCurrKeyboard() {
        int id;
        if (mCurrentKeyMode == KEYMODE_NUMBER) {
            id = getNumberKeyboardId();
        } else if (KeyboardManager.getInstance().isExtEnMode()) {
            // the English keyboard of the installed language pack
            KeyboardManager km = KeyboardManager.getInstance();
            return (mShiftOn == 0) ? km.getCurSimejiKeyboard(mWnn, isPortraitMode())
                    : km.getCurShiftKeyboard(mWnn, isPortraitMode(), mShiftOn);
        } else {
            if (mKeyboardResId == null) {
                return null;
            }
            int shift = (mShiftOn == 0) ? 0 : 1;
            id = mKeyboardResId[mCurrentLanguage][mDisplayMode][mCurrentKeyboardType][shift][mCurrentKeyMode][0];
        }
        return id == 0 ? null : new SimejiKeyboard(mWnn, id);
    }

    private int getNumberKeyboardId() {
        int type = (mCurSymbolKeyboardType != -1) ? mCurSymbolKeyboardType
                : SimejiPreference.getSymbolKeyboardType(mWnn);
        if (type == 0) {
            return R.xml.keyboard_12key_simeji_half_num;
        }
        return isPortraitMode() ? R.xml.keyboard_qwerty_simeji_symbols
                : R.xml.keyboard_land_qwerty_simeji_symbols;
    }

    public void changeKeyMode(int keyMode) {
        changeKeyMode(keyMode, false);
    }

    /**
     * Shows the keyboard of a key mode and sets the engine for it.
     *
     * @param force rebuild the keyboard even when the mode does not change
     */
    public void changeKeyMode(int keyMode, boolean force) {
        int mode = filterKeyMode(keyMode);
        if (!force && mode == mCurrentKeyMode && mCurrentKeyboard != null) {
            return;
        }
        commitText();
        if (mode != mCurrentKeyMode) {
            mShiftOn = 0;
            mCapsLock = false;
        }
        mCurrentKeyMode = mode;
        KeyboardManager.getInstance().setEnMode(mode == KEYMODE_ALPHABET);
        SimejiKeyboard kbd = createCurrKeyboard();
        if (kbd != null) {
            changeKeyboard(kbd);
        }
        int engineMode;
        switch (mode) {
        case KEYMODE_HIRAGANA:
        case KEYMODE_ALPHABET:
            engineMode = OpenWnnJAJP.ENGINE_MODE_DEFAULT;
            break;
        case KEYMODE_SYMBOL:
            engineMode = OpenWnnJAJP.ENGINE_MODE_SYMBOL;
            break;
        default:
            engineMode = OpenWnnJAJP.ENGINE_MODE_DIRECT;
            break;
        }
        mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CHANGE_MODE, engineMode));
        setShiftByEditorInfo();
    }

    /**
     * A mode the editor does not allow becomes the first allowed one.
     */
    private int filterKeyMode(int keyMode) {
        if (mLimitedKeyMode == null) {
            return keyMode;
        }
        for (int m : mLimitedKeyMode) {
            if (m == keyMode) {
                return keyMode;
            }
        }
        return mLimitedKeyMode[0];
    }

    /**
     * Back from symbols, numbers or the cursor keyboard to the mode they were opened from.
     */
    public void reverseKeyMode() {
        if (mCurrentKeyMode != KEYMODE_HIRAGANA && mCurrentKeyMode != KEYMODE_ALPHABET) {
            changeKeyMode(mPreservedKeyMode, true);
        }
    }

    /**
     * Commits the composing text as it stands.
     */
    public void commitText() {
        if (!mNoInput && mWnn != null) {
            mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.COMMIT_COMPOSING_TEXT));
        }
    }

    @Override
    public void onUpdateState(OpenWnn parent) {
        String composing = parent.getComposingString();
        mNoInput = (composing == null || composing.length() == 0);
    }

    @Override
    public void setPreferences(SharedPreferences pref, EditorInfo editor) {
        super.setPreferences(pref, editor);
        mEditorInfo = editor;
        mLimitedKeyMode = null;
        mPreferenceKeyMode = -1;
        mCurSymbolKeyboardType = -1;
        int inputClass = editor.inputType & InputType.TYPE_MASK_CLASS;
        int mode;
        if (inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_PHONE
                || inputClass == InputType.TYPE_CLASS_DATETIME) {
            mode = KEYMODE_NUMBER;
        } else {
            mode = (mCurrentKeyMode == KEYMODE_ALPHABET) ? KEYMODE_ALPHABET : KEYMODE_HIRAGANA;
        }
        mPreservedKeyMode = (mode == KEYMODE_ALPHABET) ? KEYMODE_ALPHABET : KEYMODE_HIRAGANA;
        mCurrentKeyMode = mode;
        // The subclass may limit the modes after this; setStartKeyMode shows the keyboard.
        mNoInput = true;
    }

    /**
     * Shows the keyboard of the key mode the editor asks for; called when the input view starts.
     */
    public void setStartKeyMode() {
        int mode = mCurrentKeyMode;
        if (mPreferenceKeyMode != -1) {
            mode = mPreferenceKeyMode;
        }
        changeKeyMode(mode, true);
    }

    /**
     * After a key that changed the text: shift follows the editor again.
     */
    public void updateKeyboard() {
        if (!mCapsLock) {
            setShiftByEditorInfo();
        }
    }

    public boolean isCursorMode() {
        return mCurrentKeyMode == KEYMODE_CURSOR;
    }

    public boolean isFullNumMode() {
        return mCurrentKeyMode == KEYMODE_NUMBER;
    }

    @Override
    public boolean isHiraganaMode() {
        return mCurrentKeyMode == KEYMODE_HIRAGANA;
    }

    @Override
    public boolean isSymbolMode() {
        return mCurrentKeyMode == KEYMODE_SYMBOL;
    }

    @Override
    public boolean isEnglishMode() {
        return mCurrentKeyMode == KEYMODE_ALPHABET;
    }

    public boolean isPortraitMode() {
        return mDisplayMode == 0;
    }

    public int getShiftStatus() {
        return mShiftOn;
    }

    public boolean getCapsLock() {
        return mCapsLock;
    }

    public void setCapsLock(boolean capsLock) {
        mCapsLock = capsLock;
        if (capsLock) {
            setShift(2);
        }
    }

    /**
     * Marks that the shift key is held: its release then keeps caps lock.
     */
    public void setLongPressFlag(boolean flag) {
        mLongPressFlag = flag;
    }

    /**
     * Shift on at the start of a sentence in English, when the editor asks for capitals.
     */
    public void setShiftByEditorInfo() {
        if (mCapsLock || mWnn == null) {
            return;
        }
        int shift = 0;
        if (isEnglishMode() && mEditorInfo != null && mEditorInfo.inputType != InputType.TYPE_NULL) {
            InputConnection ic = mWnn.getCurrentInputConnection();
            if (ic != null && ic.getCursorCapsMode(mEditorInfo.inputType) != 0) {
                shift = 1;
            }
        }
        setShift(shift);
    }

    private void setShift(int shift) {
        if (shift == mShiftOn) {
            return;
        }
        mShiftOn = shift;
        SimejiKeyboard kbd = createCurrKeyboard();
        if (kbd != null) {
            changeKeyboard(kbd);
        } else if (mKeyboardView != null) {
            mKeyboardView.setShifted(shift);
        }
    }

    private void toggleShift() {
        if (mLongPressFlag) {
            // The long press already set caps lock.
            mLongPressFlag = false;
            return;
        }
        mCapsLock = false;
        setShift(mShiftOn == 0 ? 1 : 0);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (mWnn == null) {
            return;
        }
        if (isFullNumMode() && (primaryCode == KEYCODE_DAKUTEN || primaryCode == KEYCODE_TOGGLE_FIRST)) {
            // the number keyboard's * and # keys
            primaryCode = (primaryCode == KEYCODE_DAKUTEN) ? '*' : '#';
        }
        if (KEYCODE_TOGGLE_FIRST <= primaryCode && primaryCode <= KEYCODE_TOGGLE_LAST) {
            if (isHiraganaMode() || isEnglishMode()) {
                String[] tables = isHiraganaMode() ? JP12_TOGGLE_TABLES : EN12_TOGGLE_TABLES;
                TOGGLE_CHAR_EVENT.chars = tables[KEYCODE_TOGGLE_LAST - primaryCode].toCharArray();
                mWnn.onEvent(TOGGLE_CHAR_EVENT);
            }
            return;
        }
        switch (primaryCode) {
        case KEYCODE_DAKUTEN:
            mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.REPLACE_CHAR));
            break;
        case KEYCODE_DEL:
        case KEYCODE_QWERTY_DEL:
            mWnn.onEvent(INPUT_SOFT_KEY_DOWN_DEL_EVENT);
            break;
        case KEYCODE_SPACE:
        case KEYCODE_HENKAN:
            mWnn.onEvent(INPUT_SPACE_CONVERT_EVENT);
            break;
        case KEYCODE_ENTER:
        case KEYCODE_QWERTY_ENTER:
            mWnn.onEvent(INPUT_SOFT_KEY_DOWN_ENTER_EVENT);
            break;
        case KEYCODE_RIGHT:
            mWnn.onEvent(INPUT_SOFT_KEY_DOWN_DPAD_RIGHT);
            break;
        case KEYCODE_LEFT:
            mWnn.onEvent(INPUT_SOFT_KEY_DOWN_DPAD_LEFT);
            break;
        case -230:
        case -231:
        case -232:
        case KEYCODE_QWERTY_MODE:
            nextKeyMode();
            break;
        case KEYCODE_SHIFT:
            toggleShift();
            break;
        default:
            if (primaryCode > 0) {
                char c = (char) primaryCode;
                if (mShiftOn != 0 && Character.isLowerCase(c)) {
                    c = Character.toUpperCase(c);
                }
                INPUT_CHAR_EVENT.chars[0] = c;
                mWnn.onEvent(INPUT_CHAR_EVENT);
                if (mShiftOn == 1 && !mCapsLock) {
                    setShiftByEditorInfo();
                }
            }
            break;
        }
    }

    /**
     * Opens or closes the panel behind the keyboard.
     */
    public void slideKeyboard() {
        if (mKeyboardBase == null) {
            return;
        }
        if (mKeyboardBase.isClosed()) {
            prepareBehindMenu();
            mKeyboardBase.open();
        } else {
            mKeyboardBase.close();
        }
    }

    /**
     * The panel is filled on its first opening.
     */
    private void prepareBehindMenu() {
        if (!mBehindMenuReady) {
            mBehindMenu.init((OpenWnnSimeji) mWnn);
            mBehindMenuReady = true;
        }
        resizeOnScale();
    }

    @Override
    public void hideBehindMenu() {
        if (mKeyboardBase != null && !mKeyboardBase.isClosed()) {
            mKeyboardBase.close();
        }
    }

    /**
     * Closes the panel at once, to show another keyboard in its place.
     */
    public void openNumKeyboardWithAnim() {
        if (mKeyboardBase != null && !mKeyboardBase.isClosed()) {
            mKeyboardBase.closeToShowNumKeyboard();
        }
    }

    /**
     * Rebuilds the panel items (e.g. after plug-ins were installed).
     */
    public void refreshBehindMenu() {
        if (mBehindMenuReady) {
            mBehindMenu.refreshList();
        }
    }

    /**
     * Sizes the panel and the slide to the keyboard's width and alignment.
     */
    public void resizeOnScale() {
        if (mBehindMenu == null) {
            return;
        }
        int[] paddings = KbdSizeAdjustUtils.getInstance().getBehindMenuLayoutPadding();
        // as high as the keyboard, so that neither stretches the input view
        mBehindMenu.getLayoutParams().height = mKeyboardBase.getHeight();
        mOverlayView.getLayoutParams().height = mKeyboardBase.getHeight();
        mBehindMenu.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
        int width = mBehindMenu.getVerifyWidth();
        mKeyboardBase.setBehindMenuWidth(width);
        mOverlayView.setMaxMoveX(width);
    }

    @Override
    public void resizeKbdSize() {
        KbdSizeAdjustUtils.getInstance(mWnn.getApplicationContext());
        if (mKeyboardView != null) {
            mKeyboardView.requestLayout();
            mKeyboardView.invalidate();
        }
    }

    @Override
    public void closing() {
        super.closing();
        hideBehindMenu();
    }
}

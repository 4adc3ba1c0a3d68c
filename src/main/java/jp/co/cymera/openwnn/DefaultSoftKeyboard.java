package jp.co.cymera.openwnn;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import jp.obdanor.simeji.ViewEventListener;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboardView;

/**
 * The soft keyboard: it holds the keyboard view and the table of keyboard layouts
 * ([language][orientation][keyboard type][shift][key mode][slot]) and turns keys into events for
 * OpenWnn.
 */
public abstract class DefaultSoftKeyboard implements InputViewManager,
        SimejiKeyboardView.OnKeyboardActionListener {

    /** Input a character; chars[0] is set before each send. */
    public static final OpenWnnEvent INPUT_CHAR_EVENT = new OpenWnnEvent(OpenWnnEvent.INPUT_CHAR, ' ');

    /** Toggle a character; chars is set to the key's toggle table before each send. */
    public static final OpenWnnEvent TOGGLE_CHAR_EVENT = new OpenWnnEvent(OpenWnnEvent.TOGGLE_CHAR, (char[]) null);

    public static final OpenWnnEvent INPUT_SOFT_KEY_DOWN_DEL_EVENT = new OpenWnnEvent(
            OpenWnnEvent.INPUT_SOFT_KEY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

    public static final OpenWnnEvent INPUT_SOFT_KEY_DOWN_ENTER_EVENT = new OpenWnnEvent(
            OpenWnnEvent.INPUT_SOFT_KEY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

    public static final OpenWnnEvent INPUT_SOFT_KEY_DOWN_DPAD_LEFT = new OpenWnnEvent(
            OpenWnnEvent.INPUT_SOFT_KEY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));

    public static final OpenWnnEvent INPUT_SOFT_KEY_DOWN_DPAD_RIGHT = new OpenWnnEvent(
            OpenWnnEvent.INPUT_SOFT_KEY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

    /** Convert the composing text, or move to the next candidate while converting. */
    public static final OpenWnnEvent INPUT_SPACE_CONVERT_EVENT = new OpenWnnEvent(OpenWnnEvent.CONVERT);

    public OpenWnn mWnn;

    public SimejiKeyboardView mKeyboardView;

    /** The whole input view */
    protected ViewGroup mMainView;

    /** The frame holding the keyboard and the panels over it */
    protected FrameLayout mKeyboardFrame;

    /** Holds the mode indicator R.id.ja_en */
    protected ViewGroup mSubView;

    protected SimejiKeyboard mCurrentKeyboard;

    protected int mCurrentLanguage;

    /** 0: portrait, 1: landscape */
    protected int mDisplayMode;

    /** 0: qwerty, 1: 12 keys */
    protected int mCurrentKeyboardType;

    /** 0: off, 1: shifted, 2: caps lock */
    protected int mShiftOn;

    protected int mCurrentKeyMode;

    protected int[][][][][][] mKeyboardResId;

    /** False while a hard keyboard is open: then no soft layouts are made. */
    protected boolean mHardKeyboardHidden = true;

    protected Vibrator mVibrator;

    /**
     * Fills mKeyboardResId.
     */
    protected abstract void createKeyboards(OpenWnn parent);

    /**
     * Builds the input view around the keyboard (once per initView).
     */
    protected abstract void createMainView();

    /**
     * Puts a keyboard view for the current keyboard type into the input view.
     */
    protected abstract void createKeyboardView();

    @Override
    public View initView(OpenWnn parent, int width, int height) {
        mWnn = parent;
        Configuration config = parent.getResources().getConfiguration();
        mDisplayMode = (config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 1 : 0;
        mHardKeyboardHidden = (config.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO);
        createMainView();
        createKeyboards(parent);
        createKeyboardView();
        return mMainView;
    }

    @Override
    public View getCurrentView() {
        return mMainView;
    }

    @Override
    public View getKeyboardBase() {
        return mKeyboardView == null ? null : (View) mKeyboardView.getParent();
    }

    @Override
    public FrameLayout getKeyboardFrame() {
        return mKeyboardFrame;
    }

    @Override
    public SimejiKeyboardView getKeyboardView() {
        return mKeyboardView;
    }

    public SimejiKeyboard getCurrentKeyboard() {
        return mCurrentKeyboard;
    }

    /**
     * Shows the keyboard in the view.
     */
    public void changeKeyboard(SimejiKeyboard keyboard) {
        if (keyboard == null) {
            return;
        }
        mCurrentKeyboard = keyboard;
        if (mKeyboardView != null) {
            mKeyboardView.setKeyboard(keyboard);
            mKeyboardView.setShifted(mShiftOn);
        }
    }

    /**
     * Rebuilds the layouts and the keyboard view, e.g. after the keyboard settings changed.
     */
    @Override
    public void switchKeyboard() {
        if (mWnn == null) {
            return;
        }
        createKeyboards(mWnn);
        createKeyboardView();
    }

    @Override
    public void setPreferences(SharedPreferences pref, EditorInfo editor) {
        if (mKeyboardView != null) {
            mKeyboardView.setPreviewEnabled(pref.getBoolean("popup_preview", true));
        }
    }

    @Override
    public void closing() {
        if (mKeyboardView != null) {
            mKeyboardView.closing();
        }
    }

    @Override
    public void onUpdateState(OpenWnn parent) {
    }

    @Override
    public void setViewEventListener(ViewEventListener viewEventListener) {
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    /**
     * Closes the panel behind the keyboard.
     */
    public abstract void hideBehindMenu();
}

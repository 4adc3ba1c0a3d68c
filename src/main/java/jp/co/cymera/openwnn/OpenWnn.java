package jp.co.cymera.openwnn;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.framework.IPlusConnector;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.kbd.AbstractKeyboardView;
import com.talrabex.android.input.riyu.util.XmlLog;

import jp.obdanor.simeji.keyboard.SimejiKeyboardView;
import jp.obdanor.simeji.logsession.AppLog;
import jp.obdanor.simeji.logsession.WordLog;

/**
 * The input method service: it holds the converter, the composing text and the two view
 * managers, hands the service callbacks to them and to the plus framework, and commits text.
 * The key and candidate events themselves are handled by the subclasses in onEvent.
 */
public class OpenWnn extends InputMethodService {

    /** Timing log of the input; null while no logging session runs. */
    public static XmlLog tXmlLog;

    public CandidatesViewManager mCandidatesViewManager;

    public InputViewManager mInputViewManager;

    public WordLog mWordLog;

    protected WnnEngine mConverter;

    protected ComposingText mComposingText;

    protected InputConnection mInputConnection;

    protected AppLog mAppLog;

    protected int mOrientation;

    /** How the plus framework reaches the editor and the views. */
    private final IPlusConnector mPlusConnector = new IPlusConnector() {

        @Override
        public void commit(CharSequence str) {
            if (mInputConnection != null) {
                mInputConnection.commitText(str, 1);
            }
        }

        @Override
        public CandidatesViewManager getCandidatesManager() {
            return mCandidatesViewManager;
        }

        @Override
        public OpenWnn getOpenWnn() {
            return OpenWnn.this;
        }

        @Override
        public InputViewManager getInputViewManager() {
            return mInputViewManager;
        }

        @Override
        public void delete(int length) {
            // DEL key events also remove a selection and whole surrogate pairs.
            for (int i = 0; i < length; i++) {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            }
        }

        @Override
        public void moveCursorLeft(int length) {
            for (int i = 0; i < length; i++) {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
            }
        }

        @Override
        public void moveCursorRight(int length) {
            for (int i = 0; i < length; i++) {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
            }
        }
    };

    public OpenWnn() {
        super();
    }

    /**
     * An instance that the system does not start; it only gets a base context.
     */
    public OpenWnn(Context context) {
        this();
        attachBaseContext(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mOrientation = getResources().getConfiguration().orientation;
        // The plus framework has no other starter: the service is its connector.
        PlusManager.getInstance().init(this, mPlusConnector);
        PlusManager.getInstance().onCreate();
    }

    @Override
    public View onCreateInputView() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        View view = mInputViewManager.initView(this, dm.widthPixels, dm.heightPixels);
        PlusManager.getInstance().onCreateInputView(view);
        return view;
    }

    @Override
    public View onCreateCandidatesView() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        View view = mCandidatesViewManager.initView(this, dm.widthPixels, dm.heightPixels);
        PlusManager.getInstance().onCreateCandidatesView(view);
        return view;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        mInputConnection = getCurrentInputConnection();
        PlusManager.getInstance().onStartInput(attribute, restarting);
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        mInputConnection = getCurrentInputConnection();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if (mConverter != null) {
            mConverter.setPreferences(pref);
        }
        if (mInputViewManager != null) {
            mInputViewManager.setPreferences(pref, attribute);
        }
        if (mCandidatesViewManager != null) {
            mCandidatesViewManager.setPreferences(pref);
        }
        PlusManager.getInstance().onStartInputView(attribute, restarting);
    }

    /**
     * The control panel's plus launcher is attached (event UPDATE_PLUS_ATTACH_VIEW) once the
     * keyboard is in its window, which is shown just after this.
     */
    @Override
    public void onWindowShown() {
        super.onWindowShown();
        SimejiKeyboardView kv = mInputViewManager == null ? null : mInputViewManager.getKeyboardView();
        if (kv != null) {
            kv.post(new Runnable() {
                @Override
                public void run() {
                    if (!isSymbolMode()) {
                        onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.UPDATE_PLUS_ATTACH_VIEW, 0));
                    }
                }
            });
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        PlusManager.getInstance().onFinishInputView();
    }

    @Override
    public void onFinishCandidatesView(boolean finishingInput) {
        super.onFinishCandidatesView(finishingInput);
        PlusManager.getInstance().onFinishCandidatesView();
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        mInputConnection = null;
        PlusManager.getInstance().onFinishInput();
    }

    @Override
    public void onDestroy() {
        PlusManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mOrientation = newConfig.orientation;
        super.onConfigurationChanged(newConfig);
        PlusManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart,
            int newSelEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);
        PlusManager.getInstance().onUpdateSelection(oldSelStart, oldSelEnd, newSelStart,
                newSelEnd, candidatesStart, candidatesEnd);
    }

    /**
     * A hard key goes to onEvent first; what it leaves goes to the system.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PlusManager.getInstance().onKeyDown(keyCode, event);
        if (onEvent(new OpenWnnEvent(event))) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        PlusManager.getInstance().onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        PlusManager.getInstance().onKeyLongPress(keyCode, event);
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * The system's own key handling, past onEvent.
     */
    public boolean directOnKeyboardDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles an event; returns true when it was consumed.
     */
    public boolean onEvent(OpenWnnEvent ev) {
        return false;
    }

    /**
     * A hard or soft key that onEvent passes on; returns true when it was consumed.
     */
    protected boolean processKeyEvent(KeyEvent ev) {
        return false;
    }

    public CandidatesViewManager getCandidatesViewManager() {
        return mCandidatesViewManager;
    }

    public InputViewManager getInputViewManager() {
        return mInputViewManager;
    }

    public WnnEngine getWnnEngine() {
        return mConverter;
    }

    /** The reading being composed, "" when there is none. */
    public String getComposingString() {
        if (mComposingText == null) {
            return "";
        }
        return mComposingText.toString(1);
    }

    public FrameLayout getKeyboardFrame() {
        return mInputViewManager == null ? null : mInputViewManager.getKeyboardFrame();
    }

    public int getKeyboardHeight() {
        SimejiKeyboardView kv = mInputViewManager == null ? null : mInputViewManager.getKeyboardView();
        return kv == null ? 0 : kv.getHeight();
    }

    public int getKeyboardWidth() {
        SimejiKeyboardView kv = mInputViewManager == null ? null : mInputViewManager.getKeyboardView();
        return kv == null ? 0 : kv.getWidth();
    }

    public boolean isAlphabetMode() {
        return mInputViewManager != null && mInputViewManager.isEnglishMode();
    }

    public boolean isHiraganaMode() {
        return mInputViewManager != null && mInputViewManager.isHiraganaMode();
    }

    public boolean isSymbolMode() {
        return mInputViewManager != null && mInputViewManager.isSymbolMode();
    }

    public boolean isSymbolLayoutHeadVisible() {
        return mCandidatesViewManager instanceof TextCandidatesViewManager
                && ((TextCandidatesViewManager) mCandidatesViewManager).isSymbolLayoutHeadVisible();
    }

    /**
     * Clears the composing text and the candidates.
     */
    protected void initializeScreen() {
        if (mComposingText != null && mComposingText.size(0) != 0 && mInputConnection != null) {
            mInputConnection.setComposingText("", 0);
        }
        if (mComposingText != null) {
            mComposingText.clear();
        }
        if (mCandidatesViewManager != null) {
            mCandidatesViewManager.clearCandidates();
        }
    }

    /**
     * Commits text in place of the composing text.
     */
    public void commitText(String text) {
        initializeScreen();
        if (mInputConnection != null) {
            mInputConnection.commitText(text, 1);
        }
    }

    /**
     * Commits the composing text as it stands, then the given text; with predict the candidates
     * that follow it are shown, otherwise the candidates are cleared.
     */
    public void commitTextThroughInputConnection(String text, boolean predict) {
        if (mInputConnection == null) {
            return;
        }
        if (mComposingText != null && mComposingText.size(1) > 0) {
            mInputConnection.commitText(mComposingText.toString(1), 1);
            mComposingText.clear();
        }
        mInputConnection.commitText(text, 1);
        if (!predict && mCandidatesViewManager != null) {
            mCandidatesViewManager.clearCandidates();
        }
    }

    /**
     * Replaces the committed text query (just before the cursor) with replace, dropping the
     * composing text.
     */
    public void replaceCommitText(String query, String replace) {
        if (mInputConnection == null) {
            return;
        }
        initializeScreen();
        if (query != null && query.length() > 0) {
            CharSequence before = mInputConnection.getTextBeforeCursor(query.length(), 0);
            if (before != null && query.equals(before.toString())) {
                mInputConnection.deleteSurroundingText(query.length(), 0);
            }
        }
        mInputConnection.commitText(replace, 1);
    }

    /**
     * Tells the keyboard that nothing is being composed.
     */
    public void onCoursorNoInput() {
        SimejiKeyboardView kv = mInputViewManager == null ? null : mInputViewManager.getKeyboardView();
        if (kv instanceof AbstractKeyboardView) {
            ((AbstractKeyboardView) kv).onCursorNoInput();
        }
    }

    /**
     * The system lays the candidates area out as visible or not only when the extract frame
     * changes; asking for the extract frame again (it stays hidden outside fullscreen mode) makes
     * a change of the candidates show.
     */
    @Override
    public void setCandidatesViewShown(boolean shown) {
        super.setCandidatesViewShown(shown);
        // Asking for the extract frame again lays the window out anew, so that a candidates
        // area shown after layout appears; outside fullscreen the extract frame stays hidden.
        if (!isFullscreenMode()) {
            setExtractViewShown(false);
            setExtractViewShown(true);
        }
    }

    public void setCandidatesViewShownForce(boolean shown) {
        setCandidatesViewShown(shown);
    }

    /** A hook for the effect of a selected candidate. */
    protected void candidateEffect(String cand) {
    }

    /** A hook run after a symbol was committed. */
    protected void checkAndHandleSymmetrySymbol(WnnWord word) {
    }

    /** Whether the keyboard swaps keys while composing. */
    public boolean isReplaceKey() {
        return false;
    }

    /** The cursor moved inside the composing text. */
    public void replaceKeyInLeftProcess(boolean isChange) {
    }

    /** The cursor is at the right end of the composing text. */
    public void replaceKeyInRightEdge(boolean isChange) {
    }
}

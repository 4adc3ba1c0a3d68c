package jp.co.cymera.openwnn;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.talrabex.android.input.riyu.SimejiSoftKeyboard;
import com.talrabex.android.input.riyu.SymbolSimejiList;
import com.talrabex.android.input.riyu.kbd.AbstractKeyboardView;

import java.util.ArrayList;

import jp.co.cymera.openwnn.JAJP.DefaultSoftKeyboardJAJP;
import jp.co.cymera.openwnn.JAJP.OpenWnnEngineJAJP;
import jp.co.cymera.openwnn.JAJP.Romkan;
import jp.obdanor.ime.engine.BaiduImeEngine;
import jp.obdanor.ime.engine.ext.ExternalEngine;
import jp.obdanor.internation.keyboard.KeyboardManager;
import jp.obdanor.simeji.keyboard.SimejiKeyboardView;

/**
 * The Japanese input method: kana (typed, toggled or made from romaji) are composed into a
 * reading, predicted or converted by the engine, and committed as the chosen candidates.
 */
public class OpenWnnJAJP extends OpenWnn {

    /** CHANGE_MODE: kana with prediction and conversion (English words in English mode) */
    public static final int ENGINE_MODE_DEFAULT = 0;
    /** CHANGE_MODE: characters go to the editor as typed */
    public static final int ENGINE_MODE_DIRECT = 1;
    /** CHANGE_MODE: the symbol list is the converter */
    public static final int ENGINE_MODE_SYMBOL = 104;
    /** CHANGE_MODE: the keyboard is qwerty (romaji input) */
    public static final int ENGINE_MODE_OPT_TYPE_QWERTY = 105;
    /** CHANGE_MODE: the keyboard has 12 keys (kana input) */
    public static final int ENGINE_MODE_OPT_TYPE_12KEY = 106;

    /** mStatus: nothing typed */
    private static final int STATUS_INIT = 0;
    /** mStatus: the last character may still be toggled */
    private static final int STATUS_INPUT = 1;
    /** mStatus: toggling ended; a toggle key starts a new character */
    private static final int STATUS_INPUT_EDIT = 3;

    /** The longest reading */
    private static final int LIMIT_INPUT_NUMBER = 30;

    /** Cycles of the dakuten / handakuten / small key */
    private static final String[] REPLACE_TABLE = {
            "あぁ", "いぃ", "うぅゔ", "えぇ", "おぉ", "かが", "きぎ", "くぐ", "けげ", "こご",
            "さざ", "しじ", "すず", "せぜ", "そぞ", "ただ", "ちぢ", "つっづ", "てで", "とど",
            "はばぱ", "ひびぴ", "ふぶぷ", "へべぺ", "ほぼぽ", "やゃ", "ゆゅ", "よょ", "わゎ"
    };

    /**
     * The symbol lists, by the index of event CHANGE_SYMBOL_IN_CANDIDATES: key code - 4000 (face, Japanese, emoji,
     * ABC, number). The emoji key 4002 opens no list.
     */
    public static final String[] SYMBOL_LISTS = {
            SymbolList.SYMBOL_JAPANESE_FACE, SymbolList.SYMBOL_JAPANESE, null,
            SymbolList.SYMBOL_ENGLISH, SymbolList.SYMBOL_NUMBER
    };

    /**
     * Where the engine is: predicting, converting, or offering a symbol list.
     */
    public static class EngineState {
        public static final int CONVERT_TYPE_NONE = 0;
        public static final int CONVERT_TYPE_RENBUN = 1;

        public int convertType = CONVERT_TYPE_NONE;

        private boolean symbolList = false;

        public boolean isSymbolList() {
            return symbolList;
        }

        public boolean isConvertState() {
            return convertType != CONVERT_TYPE_NONE;
        }

        public boolean isRenbun() {
            return convertType == CONVERT_TYPE_RENBUN;
        }
    }

    protected EngineState mEngineState = new EngineState();

    /** The symbol list that replaces the engine in symbol mode */
    protected SymbolList mConverterSymbolEngineBack;

    /** Index into SYMBOL_LISTS */
    protected int mCurrentSymbol = 0;

    /** Predict only the reading left of the cursor */
    protected boolean mExactMatchMode = false;

    protected boolean mNeedPrediction = true;

    protected int mStatus = STATUS_INIT;

    /** The layer of the composing text shown */
    protected int mTargetLayer = ComposingText.LAYER1;

    /** The "key_en_brace" preference */
    protected boolean mKeyEnBraceOn = false;

    private OpenWnnEngineJAJP mConverterJAJP;

    private Romkan mRomkan;

    /** Romkan while romaji is typed, else null */
    private Romkan mPreConverter;

    private CandidateFilter mFilter;

    /** The English words of the last search, handed to the candidates view as an engine's */
    private SymbolList mEnglishWords;

    private boolean mQwerty = false;

    /** The English word committed last, for the language pack's engine */
    private WnnWord mPrevEnglishWord;

    private int mEngineMode = ENGINE_MODE_DEFAULT;

    public OpenWnnJAJP() {
        super();
    }

    public OpenWnnJAJP(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        mComposingText = new ComposingText();
        mCandidatesViewManager = new TextCandidatesViewManager(-1);
        mInputViewManager = new SimejiSoftKeyboard();
        BaiduImeEngine engine = new BaiduImeEngine(this);
        engine.init();
        mConverterJAJP = new OpenWnnEngineJAJP(this, engine);
        mFilter = new CandidateFilter();
        mConverterJAJP.setFilter(mFilter);
        mConverterJAJP.init();
        mConverter = mConverterJAJP;
        mConverterSymbolEngineBack = new SymbolSimejiList(this, 1);
        mRomkan = new Romkan();
        mEnglishWords = new SymbolList(this, 0);
        // the installed language packs and the one chosen for English
        KeyboardManager.getInstance().initLanguage(this);
        KeyboardManager.getInstance().init(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mConverterJAJP.close();
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        initializeScreen();
        mConverterJAJP.breakSequence();
        // Only ASCII candidates in password, e-mail and URI fields.
        int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
        boolean ascii = (attribute.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_URI);
        mFilter.filter = ascii ? CandidateFilter.FILTER_NON_ASCII : 0;
        if (mInputViewManager instanceof DefaultSoftKeyboardJAJP) {
            ((DefaultSoftKeyboardJAJP) mInputViewManager).setStartKeyMode();
        }
    }

    @Override
    protected void initializeScreen() {
        super.initializeScreen();
        mEngineState.convertType = EngineState.CONVERT_TYPE_NONE;
        mExactMatchMode = false;
        mStatus = STATUS_INIT;
        mTargetLayer = ComposingText.LAYER1;
        if (mInputViewManager != null) {
            mInputViewManager.onUpdateState(this);
        }
    }

    public EngineState getEngineState() {
        return mEngineState;
    }

    @Override
    public boolean onEvent(OpenWnnEvent ev) {
        switch (ev.code) {
        case OpenWnnEvent.INPUT_CHAR:
            for (char c : ev.chars) {
                processInputChar(c);
            }
            return true;
        case OpenWnnEvent.TOGGLE_CHAR:
            processToggleChar(ev.chars);
            return true;
        case OpenWnnEvent.REPLACE_CHAR:
            processReplaceChar();
            return true;
        case OpenWnnEvent.CONVERT:
            processConvert();
            return true;
        case OpenWnnEvent.COMMIT_COMPOSING_TEXT:
            commitComposingText();
            return true;
        case OpenWnnEvent.SELECT_CANDIDATE:
            commitWord(ev.word);
            return true;
        case OpenWnnEvent.LIST_CANDIDATES_NORMAL:
            mCandidatesViewManager.setViewType(0);
            return true;
        case OpenWnnEvent.LIST_CANDIDATES_FULL:
            mCandidatesViewManager.setViewType(1);
            return true;
        case OpenWnnEvent.INPUT_KEY:
            return processKeyEvent(ev.keyEvent);
        case OpenWnnEvent.INPUT_SOFT_KEY:
            // A key the composing text does not take goes to the editor.
            if (!processKeyEvent(ev.keyEvent) && mInputConnection != null) {
                int keyCode = ev.keyEvent.getKeyCode();
                mInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                mInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            }
            return true;
        case OpenWnnEvent.CHANGE_MODE:
            changeEngineMode(ev.mode);
            return true;
        case OpenWnnEvent.ADD_WORD:
            if (ev.word != null) {
                mConverterJAJP.addWord(ev.word);
            }
            return true;
        case OpenWnnEvent.UPDATE_CANDIDATE:
            if (mEngineState.isRenbun()) {
                updateViewStatus(ComposingText.LAYER2, true, true, true);
            } else {
                updateViewStatusForPrediction(true, true);
            }
            return true;
        default:
            return false;
        }
    }

    @Override
    protected boolean processKeyEvent(KeyEvent ev) {
        if (ev == null || ev.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        int key = ev.getKeyCode();
        if (mComposingText.size(ComposingText.LAYER1) > 0) {
            switch (key) {
            case KeyEvent.KEYCODE_DEL:
                processDelete();
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                commitComposingText();
                return true;
            case KeyEvent.KEYCODE_SPACE:
                processConvert();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveCursor(-1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveCursor(1);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // the text is fixed and the cursor moves in the editor
                commitComposingText();
                return false;
            default:
                break;
            }
        }
        // a character key of a hard keyboard
        int c = ev.getUnicodeChar(ev.getMetaState());
        if (c > ' ' && c != 0x7f && !ev.isCtrlPressed() && mEngineMode == ENGINE_MODE_DEFAULT) {
            processInputChar((char) c);
            return true;
        }
        return false;
    }

    /**
     * A typed character: composed in kana mode (romaji made kana on a qwerty keyboard), else
     * committed as it is.
     */
    private void processInputChar(char c) {
        if (mEngineMode != ENGINE_MODE_DEFAULT) {
            commitComposingText();
            if (mInputConnection != null) {
                mInputConnection.commitText(String.valueOf(c), 1);
            }
            return;
        }
        if (c == ' ' || c == '\u3000') {
            processConvert();
            return;
        }
        if (mEngineState.isConvertState()) {
            commitComposingText();
        }
        if (mComposingText.size(ComposingText.LAYER1) >= LIMIT_INPUT_NUMBER) {
            return;
        }
        mComposingText.insertStrSegment(new StrSegment(String.valueOf(c), getInputOperation(c)));
        if (mPreConverter != null) {
            mPreConverter.convert(mComposingText);
        }
        mStatus = STATUS_INPUT_EDIT;
        updateViewStatusForPrediction(true, true);
    }

    /**
     * The key and touch that made a character, for the engine.
     */
    private InputOperation getInputOperation(char c) {
        SimejiKeyboardView kv = mInputViewManager == null ? null : mInputViewManager.getKeyboardView();
        if (kv instanceof AbstractKeyboardView) {
            AbstractKeyboardView akv = (AbstractKeyboardView) kv;
            return new InputOperation(String.valueOf(c), akv.getDownX(), akv.getDownY(),
                    akv.getUpX(), akv.getUpY());
        }
        return null;
    }

    /**
     * A toggle key: the character left of the cursor becomes the next one of the table, unless
     * toggling ended or it is not in the table; then the table's first character is added.
     */
    private void processToggleChar(char[] table) {
        if (table == null || table.length == 0) {
            return;
        }
        if (mEngineMode != ENGINE_MODE_DEFAULT) {
            processInputChar(table[0]);
            return;
        }
        if (mEngineState.isConvertState()) {
            commitComposingText();
        }
        boolean toggled = false;
        int cursor = mComposingText.getCursor(ComposingText.LAYER1);
        if (mStatus == STATUS_INPUT && cursor > 0) {
            char prev = mComposingText.getStrSegment(ComposingText.LAYER1, cursor - 1).string.charAt(0);
            for (int i = 0; i < table.length; i++) {
                if (table[i] == prev) {
                    mComposingText.replaceStrSegment(1, String.valueOf(table[(i + 1) % table.length]));
                    toggled = true;
                    break;
                }
            }
        }
        if (!toggled) {
            if (mComposingText.size(ComposingText.LAYER1) >= LIMIT_INPUT_NUMBER) {
                return;
            }
            mComposingText.insertStrSegment(new StrSegment(String.valueOf(table[0]), getInputOperation(table[0])));
        }
        mStatus = STATUS_INPUT;
        updateViewStatusForPrediction(true, true);
    }

    /**
     * The dakuten / handakuten / small key: the character left of the cursor takes its next form.
     */
    private void processReplaceChar() {
        int cursor = mComposingText.getCursor(ComposingText.LAYER1);
        if (mEngineState.isConvertState() || cursor == 0) {
            return;
        }
        char prev = mComposingText.getStrSegment(ComposingText.LAYER1, cursor - 1).string.charAt(0);
        for (String cycle : REPLACE_TABLE) {
            int i = cycle.indexOf(prev);
            if (i >= 0) {
                mComposingText.replaceStrSegment(1, String.valueOf(cycle.charAt((i + 1) % cycle.length())));
                mStatus = STATUS_INPUT_EDIT;
                updateViewStatusForPrediction(true, true);
                return;
            }
        }
    }

    /**
     * Space: converts the reading, or shows the next candidate of the clause being converted; with
     * nothing composed, or after an English word, it is a space.
     */
    private void processConvert() {
        if (mComposingText.size(ComposingText.LAYER1) == 0 || isAlphabetMode()) {
            commitComposingText();
            if (mInputConnection != null) {
                mInputConnection.commitText(" ", 1);
            }
            return;
        }
        if (!mEngineState.isConvertState()) {
            startConvert();
        } else {
            nextClauseCandidate();
        }
    }

    private void startConvert() {
        mComposingText.setCursor(ComposingText.LAYER1, mComposingText.size(ComposingText.LAYER1));
        WnnSentence sentence = mConverterJAJP.convert(
                ComposingTextInfo.getConvertComposingTextInfo(mComposingText));
        if (sentence == null || sentence.elements.isEmpty()) {
            // no conversion: the words read exactly as the whole reading
            mExactMatchMode = true;
            updateViewStatusForPrediction(true, true);
            return;
        }
        mComposingText.setClauses(sentence);
        mEngineState.convertType = EngineState.CONVERT_TYPE_RENBUN;
        updateViewStatus(ComposingText.LAYER2, true, true, true);
    }

    private void nextClauseCandidate() {
        ArrayList<WnnWord> list = mConverterJAJP.getAllCandidates();
        StrSegment clause = mComposingText.getStrSegment(ComposingText.LAYER2,
                mComposingText.getCursor(ComposingText.LAYER2));
        if (list.isEmpty() || clause == null) {
            return;
        }
        int next = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).candidate.equals(clause.string)) {
                next = (i + 1) % list.size();
                break;
            }
        }
        clause.string = list.get(next).candidate;
        updateViewStatus(ComposingText.LAYER2, false, true, true);
    }

    private void processDelete() {
        if (mEngineState.isConvertState()) {
            // Back to the reading: replacing its last character by itself drops the clauses.
            int size = mComposingText.size(ComposingText.LAYER1);
            mComposingText.setCursor(ComposingText.LAYER1, size);
            mComposingText.replaceStrSegment(1, mComposingText.toString(ComposingText.LAYER1, size - 1, size - 1));
        } else {
            mComposingText.delete(false);
        }
        mStatus = STATUS_INPUT_EDIT;
        updateViewStatusForPrediction(true, true);
    }

    /**
     * Moves the cursor in the reading, or to another clause while converting.
     */
    private void moveCursor(int diff) {
        if (mEngineState.isConvertState()) {
            mComposingText.moveCursor(ComposingText.LAYER2, diff);
            updateViewStatus(ComposingText.LAYER2, true, true, true);
            return;
        }
        int cursor = mComposingText.moveCursor(ComposingText.LAYER1, diff);
        mExactMatchMode = cursor < mComposingText.size(ComposingText.LAYER1);
        mStatus = STATUS_INPUT_EDIT;
        updateViewStatus(ComposingText.LAYER1, true, true, true);
    }

    /**
     * Commits the composing text as shown: the reading as typed, or the converted clauses.
     */
    private void commitComposingText() {
        if (mComposingText.size(ComposingText.LAYER1) == 0) {
            return;
        }
        String text = mEngineState.isConvertState()
                ? mComposingText.toString(ComposingText.LAYER2)
                : mComposingText.toString(ComposingText.LAYER1);
        if (mInputConnection != null) {
            mInputConnection.commitText(text, 1);
        }
        mComposingText.clear();
        mEngineState.convertType = EngineState.CONVERT_TYPE_NONE;
        mExactMatchMode = false;
        mStatus = STATUS_INIT;
        mTargetLayer = ComposingText.LAYER1;
        mCandidatesViewManager.clearCandidates();
        mInputViewManager.onUpdateState(this);
        onCoursorNoInput();
    }

    /**
     * A chosen candidate is committed and learned. It takes the place of the reading it reads (or
     * of the clauses up to the one being converted); the rest stays composed.
     */
    private void commitWord(WnnWord word) {
        if (word == null || mInputConnection == null) {
            return;
        }
        if (mEngineState.isSymbolList()) {
            mInputConnection.commitText(word.candidate, 1);
            checkAndHandleSymmetrySymbol(word);
            return;
        }
        if (!isAlphabetMode() && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("opt_enable_learning", true)) {
            // OpenWnnEngineJAJP learns words as Japanese ones, while the learning switch is on
            mConverterJAJP.learn(word, true);
        } else if (isExtEngine()) {
            mConverterJAJP.getEngine().learnEXT(word, mPrevEnglishWord);
            mPrevEnglishWord = word;
        }
        String text;
        int readLength;
        if (mEngineState.isConvertState()) {
            int clause = mComposingText.getCursor(ComposingText.LAYER2);
            text = mComposingText.toString(ComposingText.LAYER2, 0, clause - 1) + word.candidate;
            readLength = mComposingText.getStrSegment(ComposingText.LAYER2, clause).to + 1;
        } else {
            text = word.candidate;
            String reading = mComposingText.toString(ComposingText.LAYER1);
            readLength = (word.stroke != null && word.stroke.length() > 0 && reading.startsWith(word.stroke))
                    ? word.stroke.length() : reading.length();
        }
        mInputConnection.commitText(text, 1);
        // the reading that was committed leaves the composing text
        mComposingText.setCursor(ComposingText.LAYER1, readLength);
        for (int i = 0; i < readLength; i++) {
            mComposingText.delete(false);
        }
        mComposingText.setCursor(ComposingText.LAYER1, mComposingText.size(ComposingText.LAYER1));
        mStatus = STATUS_INIT;
        if (mEngineState.isConvertState() && mComposingText.size(ComposingText.LAYER1) > 0) {
            mEngineState.convertType = EngineState.CONVERT_TYPE_NONE;
            startConvert();
            return;
        }
        mEngineState.convertType = EngineState.CONVERT_TYPE_NONE;
        mExactMatchMode = false;
        // with nothing left, the words that may follow are offered
        updateViewStatusForPrediction(true, true);
    }

    public void appendStrSegment(StrSegment str) {
        if (mEngineState.isConvertState()) {
            commitComposingText();
        }
        if (mComposingText.size(ComposingText.LAYER1) >= LIMIT_INPUT_NUMBER) {
            return;
        }
        mComposingText.insertStrSegment(str);
        mStatus = STATUS_INPUT_EDIT;
    }

    private void changeEngineMode(int mode) {
        switch (mode) {
        case ENGINE_MODE_OPT_TYPE_QWERTY:
            mQwerty = true;
            mConverterJAJP.setKeyboardType(OpenWnnEngineJAJP.KEYBOARD_QWERTY);
            break;
        case ENGINE_MODE_OPT_TYPE_12KEY:
            mQwerty = false;
            mConverterJAJP.setKeyboardType(OpenWnnEngineJAJP.KEYBOARD_KEYPAD12);
            break;
        case ENGINE_MODE_SYMBOL:
            commitComposingText();
            mEngineMode = ENGINE_MODE_SYMBOL;
            // The list is the one event CHANGE_SYMBOL_IN_CANDIDATES (a symbol list key) set; while none is set the
            // list is empty and the candidate line shows the symbol palette's launcher.
            mConverter = mConverterSymbolEngineBack;
            mEngineState.symbolList = true;
            break;
        case ENGINE_MODE_DIRECT:
            commitComposingText();
            mEngineMode = ENGINE_MODE_DIRECT;
            mConverter = mConverterJAJP;
            mEngineState.symbolList = false;
            mCandidatesViewManager.clearCandidates();
            break;
        default:
            if (mEngineState.symbolList) {
                // the symbols leave the candidates
                mCandidatesViewManager.clearCandidates();
            }
            mEngineMode = ENGINE_MODE_DEFAULT;
            mConverter = mConverterJAJP;
            mEngineState.symbolList = false;
            break;
        }
        mPreConverter = (mQwerty && mEngineMode == ENGINE_MODE_DEFAULT && !isAlphabetMode())
                ? mRomkan : null;
        if (mEngineMode == ENGINE_MODE_SYMBOL) {
            updateViewStatusForPrediction(true, true);
        }
    }

    public void updateViewStatusForPrediction(boolean updateCandidates, boolean updateEmptyText) {
        mEngineState.convertType = EngineState.CONVERT_TYPE_NONE;
        updateViewStatus(ComposingText.LAYER1, updateCandidates, updateEmptyText, true);
    }

    /**
     * @param layer the layer of the composing text shown
     * @param updateCandidates search and show the candidates again
     * @param updateEmptyText show the composing text even when it is empty
     * @param updateComposingText show the composing text in the editor
     */
    public void updateViewStatus(int layer, boolean updateCandidates, boolean updateEmptyText,
            boolean updateComposingText) {
        mTargetLayer = layer;
        if (updateCandidates) {
            updateCandidateView();
        }
        mInputViewManager.onUpdateState(this);
        if (updateComposingText) {
            showComposingText(layer, updateEmptyText);
        }
        int size = mComposingText.size(ComposingText.LAYER1);
        if (size == 0) {
            onCoursorNoInput();
        } else if (mComposingText.getCursor(ComposingText.LAYER1) == size) {
            replaceKeyInRightEdge(false);
        } else {
            replaceKeyInLeftProcess(false);
        }
    }

    private void updateCandidateView() {
        if (mTargetLayer == ComposingText.LAYER2) {
            mConverterJAJP.makeCandidateListOf(mComposingText.getCursor(ComposingText.LAYER2));
            mConverterJAJP.bunsetucovert(0, 0);
            mCandidatesViewManager.displayCandidates(mConverterJAJP);
            return;
        }
        if (!mEngineState.isSymbolList()
                && (mEngineMode != ENGINE_MODE_DEFAULT || !mNeedPrediction)) {
            mCandidatesViewManager.clearCandidates();
            return;
        }
        if (isAlphabetMode()) {
            predictEnglish();
            return;
        }
        int cursor = mComposingText.getCursor(ComposingText.LAYER1);
        int found = mConverter.predict(ComposingTextInfo.getPredictComposingTextInfo(mComposingText),
                0, mExactMatchMode ? cursor : -1);
        if (found > 0 || mEngineState.isSymbolList()) {
            mCandidatesViewManager.displayCandidates(mConverter);
        } else {
            mCandidatesViewManager.clearCandidates();
        }
    }

    /**
     * English mode: the engine's English words that start with the typed letters.
     */
    private void predictEnglish() {
        BaiduImeEngine engine = mConverterJAJP.getEngine();
        mEnglishWords.resetStrokeAndHistory();
        String typed = mComposingText.toString(ComposingText.LAYER1);
        if (!isExtEngine()) {
            engine.searchWordEN(BaiduImeEngine.SEARCH_PREFIX, BaiduImeEngine.ORDER_BY_FREQUENCY, typed);
        } else if (typed.length() > 0) {
            engine.searchWordEXT(BaiduImeEngine.SEARCH_PREFIX, BaiduImeEngine.ORDER_BY_FREQUENCY, typed);
        } else {
            engine.predictWordEXT(BaiduImeEngine.SEARCH_PREFIX, BaiduImeEngine.ORDER_BY_FREQUENCY, mPrevEnglishWord);
        }
        for (WnnWord word = engine.getNextWordEN(); word != null; word = engine.getNextWordEN()) {
            if (mFilter.isAllowed(word)) {
                mEnglishWords.mPredictiveResults.add(word);
            }
        }
        if (mEnglishWords.mPredictiveResults.isEmpty()) {
            mCandidatesViewManager.clearCandidates();
        } else {
            mCandidatesViewManager.displayCandidates(mEnglishWords);
        }
    }

    /**
     * English words come from an installed language pack's engine: its keyboard is shown and the
     * engine loads.
     */
    private boolean isExtEngine() {
        KeyboardManager km = KeyboardManager.getInstance();
        return km.isExtEnMode() && ExternalEngine.getInstance().initEngine(this, km.getCurLanPackageName());
    }

    /**
     * Shows the composing text underlined in the editor, with the clause being converted (or
     * the reading being predicted exactly) highlighted.
     */
    private void showComposingText(int layer, boolean updateEmptyText) {
        String text = mComposingText.toString(layer);
        if (mInputConnection == null || (text.length() == 0 && !updateEmptyText)) {
            return;
        }
        SpannableStringBuilder disp = new SpannableStringBuilder(text);
        int highlightStart = 0;
        int highlightEnd = 0;
        if (layer == ComposingText.LAYER2) {
            int clause = mComposingText.getCursor(ComposingText.LAYER2);
            highlightStart = mComposingText.toString(layer, 0, clause - 1).length();
            highlightEnd = highlightStart + mComposingText.toString(layer, clause, clause).length();
        } else if (mExactMatchMode) {
            highlightEnd = mComposingText.toString(layer, 0, mComposingText.getCursor(layer) - 1).length();
        }
        if (highlightEnd > highlightStart) {
            disp.setSpan(new BackgroundColorSpan(0xff9ad1ff), highlightStart, highlightEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (disp.length() > 0) {
            disp.setSpan(new UnderlineSpan(), 0, disp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // the editor's cursor stays at the end, or at the start when the reading's cursor is
        int cursor = (layer == ComposingText.LAYER1 && mComposingText.getCursor(layer) == 0) ? 0 : 1;
        mInputConnection.setComposingText(disp, cursor);
    }

    /**
     * Shows more candidates of the reading in the full list.
     */
    public void updateMorePrediction() {
        if (mEngineState.isConvertState() || mEngineState.isSymbolList()
                || mComposingText.size(ComposingText.LAYER1) == 0) {
            return;
        }
        int cursor = mComposingText.getCursor(ComposingText.LAYER1);
        mConverterJAJP.predict(ComposingTextInfo.getPredictComposingTextInfo(mComposingText), 0,
                mExactMatchMode ? cursor : -1, OpenWnnEngineJAJP.PREDICT_LIMIT);
        ((TextCandidatesViewManager) mCandidatesViewManager).displayMoreCandidates();
    }

    /** Kana are being composed */
    public boolean isInputingHiragana() {
        return mEngineMode == ENGINE_MODE_DEFAULT && isHiraganaMode()
                && mComposingText.size(ComposingText.LAYER1) > 0;
    }

    /** The reading is converted by the engine */
    public boolean isEnableL2Converter() {
        return mEngineMode == ENGINE_MODE_DEFAULT;
    }

    public void deleteLearnWord(WnnWord word) {
        if (word != null) {
            mConverterJAJP.deleteLearnWord(word);
        }
    }

    /**
     * Something not a candidate was typed after the last commit: it no longer precedes the next
     * word.
     */
    public void clearCommitInfo() {
        mConverterJAJP.breakSequence();
    }
}

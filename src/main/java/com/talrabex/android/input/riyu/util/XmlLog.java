/*
 * Stores timestamps, entered text and flags for one input event at a time, then turns them into
 * per-stage durations in the write and show methods. Callers record moments with the save methods
 * in pipeline order (key input, learning start, conversion start and end, candidate display, or
 * cloud start and end). They then call one write or show method, which takes differences of
 * timestamp pairs, divides each by 1,000,000 and passes the result to the empty log helpers. Some
 * write methods clear the converted or cloud flag, so a status lasts until it is written.
 */
package com.talrabex.android.input.riyu.util;

/**
 * Collects input timing data for performance logging; the log output
 * methods themselves do nothing.
 */

public class XmlLog {
    private static final String TAG = "XmlLog";
    public static final boolean SHOWLOG = false;

    /**
     * Text of the current input. Each write method prints null as an empty field.
     */
    private String romaji;
    private String hiragana;
    private String word;

    private static long mKeyboardChangeStart = 0;
    private static long mSymbolKeyboardOpenStart = 0;

    /**
     * Timestamps in pipeline order. Each stage duration is a later one minus the one before it, so
     * they must be saved in this order for the stages to come out non-negative.
     */
    private long inputkey_predict = 0;
    private long beginlearn_predict = 0;
    private long beginconvert_predict = 0;
    private long endconvert_predict = 0;
    private long candidateshow_predict = 0;

    /**
     * Used only by printCloudTimeLog, which reports cloud latency in place of the normal stages.
     */
    private long mCloudStart = 0;
    private long mCloudEnd = 0;

    private long mKeyboardClosedStart = 0;
    private long mKeyboardOpenStart = 0;

    /**
     * Used instead of inputkey_predict as the starting point for the symbol-predict input and
     * total times.
     */
    private long mSymbolInputStart = 0;

    private boolean withcloudcand = false;
    private boolean converted_flag = false;
    private boolean English_flag = false;

    private static final String TIMETAG = "Simeji_TimeLog";
    private static final String ONSCREEN = "Onscreen";
    private static final String EXPAND_WITHOUT_CLOUD_INPUT = "Expand_Without_CloudInput";
    private static final String PREDICT = "Predict_Without_CloudInput";
    private static final String EXPAND_WITH_CLOUDINPUT = "Predict_With_CloudInput";
    private static final String START = " start";
    private static final String EXPAND_WITHOUT_CLOUD_INPUT_START = EXPAND_WITHOUT_CLOUD_INPUT + START;
    private static final String PREDICT_START = PREDICT + START;
    private static final String EXPAND_WITH_CLOUDINPUT_START = EXPAND_WITH_CLOUDINPUT + START;
    private static final String ONSCREEN_START = ONSCREEN + START;
    private static final String CONVERT = "Sentence convert";
    private static final String CONVERT_START = CONVERT + START;
    private static final String END = " end";
    private static final String EXPAND_WITHOUT_CLOUD_INPUT_END = EXPAND_WITHOUT_CLOUD_INPUT + END;
    private static final String CONVERT_END = CONVERT + END;
    private static final String PREDICT_END = PREDICT + END;
    private static final String EXPAND_WITH_CLOUDINPUT_END = EXPAND_WITH_CLOUDINPUT + END;
    private static final String ONSCREEN_END = ONSCREEN + END;
    private static final String TIME_INPUT = "InputTime";
    private static final String TIME_LEARN = "LearnTime";
    private static final String TIME_CONVERT = "ConvertTime";
    private static final String TIME_SHOW = "ShowTime";
    private static final String TIME_TOTAL = "Total";
    private static final String TIME_ROMAJI = "Romaji";
    private static final String TIME_HIRAGANA = "Hiragana";
    private static final String TIME_WORD = "Word";
    private static final String STATUS = "status";

    private static final String SYMBOL_PREDICT = "Symbol_Predict";
    private static final String SYMBOL_PREDICT_START = SYMBOL_PREDICT + START;
    private static final String SYMBOL_PREDICT_END = SYMBOL_PREDICT + END;

    private static final String SYMBOL_EXPAND = "Symbol_Expand";
    private static final String SYMBOL_EXPAND_START = SYMBOL_EXPAND + START;
    private static final String SYMBOL_EXPAND_END = SYMBOL_EXPAND + END;

    private static final String SYMBOL_ONSCREEN = "Symbol_Onscreen";
    private static final String SYMBOL_ONSCREEN_START = SYMBOL_ONSCREEN + START;
    private static final String SYMBOL_ONSCREEN_END = SYMBOL_ONSCREEN + END;

    private static final String KEYBOARD_CHANGE_JA = "Keyboard_Change_Ja";
    private static final String KEYBOARD_CHANGE_EN = "Keyboard_Change_En";
    private static final String KEYBOARD_CHANGE_SB = "Keyboard_Change_Sb";

    private static final String KEYBOARD_CHANGE_EMOJI = "Keyboard_Change_Emoji";
    private static final String KEYBOARD_CHANGE_KAMOJI = "Keyboard_Change_Kamoji";
    private static final String KEYBOARD_CHANGE_AA = "Keyboard_Change_AA";
    private static final String KEYBOARD_CHANGE_MARK = "Keyboard_Change_Mark";
    private static final String KEYBOARD_CHANGE_FIXED_PHRASE = "Keyboard_Change_phrase";
    private static final String KEYBOARD_OPEN = "Keyboard_Open";
    private static final String KEYBOARD_CLOSE = "Keyboard_Close";

    /**
     * Callers pass one of these to savaInputMode, but any int is stored as given with no check.
     */
    public static final int ONSCREEN_INPUT_MODE_FLAG = 1;
    public static final int DEFALUT_INPUT_MODE_FLAG = 0;
    private int mInputMode = 0;

    public void savaInputMode(int mode) {
        Logging.D(TAG, "savaInputMode");
        mInputMode = mode;
    }

    public int getInputMode() {
        return mInputMode;
    }

    public void savainputtime(long inputkey) {
        Logging.D(TAG, "savainputtime");
        // A new keystroke starts a fresh record, so writeconverttime adds its "newtime" status
        // only if setconvertedflag was called after this input.
        unsetconvertedflag();
        inputkey_predict = inputkey;
    }

    public void saveSymbolInputStart(long sysTime) {
        Logging.D(TAG, "saveSymbolInputStart");
        mSymbolInputStart = sysTime;
    }

    public void savebeginlearntime(long beginlearn) {
        Logging.D(TAG, "savebeginlearntime");
        beginlearn_predict = beginlearn;
    }

    public void savebeginconverttime(long beginconvert) {
        Logging.D(TAG, "savebeginconverttime");
        beginconvert_predict = beginconvert;
    }

    public void saveendconverttime(long endconvert) {
        Logging.D(TAG, "saveendconverttime");
        endconvert_predict = endconvert;
    }

    public void saveshowtime(long showtime) {
        Logging.D(TAG, "saveshowtime");
        candidateshow_predict = showtime;
    }

    public void saveStartCloud(long cStart) {
        Logging.D(TAG, "saveStartCloud");
        mCloudStart = cStart;
    }

    public void saveEndCloud(long cEnd) {
        Logging.D(TAG, "saveEndCloud");
        mCloudEnd = cEnd;
    }

    public void setcloudflag() {
        withcloudcand = true;
    }

    public void unsetcloudflag() {
        withcloudcand = false;
    }

    public void setconvertedflag() {
        converted_flag = true;
    }

    public void unsetconvertedflag() {
        converted_flag = false;
    }

    public boolean isconverted() {
        return converted_flag;
    }

    public void setEnglishflag() {
        English_flag = true;
    }

    public void unsetEnglishflag() {
        English_flag = false;
    }

    public boolean isEnglish() {
        return English_flag;
    }

    public void saveromaji(String roma) {

        romaji = roma;
    }

    public void savehiragana(String hira) {

        hiragana = hira;
    }

    public void saveword(String wd) {

        word = wd;
    }

    private static void logTime(String type, String time) {
    }

    private static void logField(String type, String name, String symbol) {
    }

    private static void logTag(String tag) {
    }

    private void printInputTimeLog() {

        // Worked example: input at 2,000,000 and learn start at 7,000,000 give 5. Integer division
        // truncates, and a start left at 0 yields a huge value.
        long i_time = (beginlearn_predict - inputkey_predict) / 1000000;
        logTime(TIME_INPUT, String.valueOf(i_time));
    }

    private void printSymbolInputTimeLog() {

        long i_time = (beginlearn_predict - mSymbolInputStart) / 1000000;
        logTime(TIME_INPUT, String.valueOf(i_time));
    }

    private void printLearnTimeLog() {

        long l_time = (beginconvert_predict - beginlearn_predict) / 1000000;
        logTime(TIME_LEARN, String.valueOf(l_time));
    }

    private void printConvertTimeLog() {

        long c_time = (endconvert_predict - beginconvert_predict) / 1000000;
        logTime(TIME_CONVERT, String.valueOf(c_time));
    }

    private void printShowTimeLog() {

        long s_time = (candidateshow_predict - endconvert_predict) / 1000000;
        logTime(TIME_SHOW, String.valueOf(s_time));
    }

    private void printTotalTimeLog() {

        // Total telescopes over the four stages, but each stage is truncated on its own. For
        // example, stages of 1.9 each print 1 apiece, summing to 4, while the total prints 7.
        long total_time = (candidateshow_predict - inputkey_predict) / 1000000;
        logTime(TIME_TOTAL, String.valueOf(total_time));
    }

    private void printShowSymbolExpandShowLog() {

        // Symbol expand has no separate stages, so the same key-to-display span is reported as
        // both show time and total.
        long total_time = (candidateshow_predict - inputkey_predict) / 1000000;

        logTime(TIME_SHOW, String.valueOf(total_time));
        logTime(TIME_TOTAL, String.valueOf(total_time));
    }

    private void printSymbolTotalTimeLog() {

        long total_time = (candidateshow_predict - mSymbolInputStart) / 1000000;
        logTime(TIME_TOTAL, String.valueOf(total_time));
    }

    private void printEmptyTime(String Tag) {
        // A "0" placeholder keeps every record's field layout the same when a stage does not
        // apply.
        logTime(Tag, "0");
    }

    private void printCloudTimeLog() {
        // Cloud latency stands in for both show and total, since the other stages are written as
        // zero.
        long c_time = (mCloudEnd - mCloudStart) / 1000000;
        logTime(TIME_SHOW, String.valueOf(c_time));
        logTime(TIME_TOTAL, String.valueOf(c_time));
    }

    public void writepredicttime() {
        logTag(PREDICT_START);
        logField(TIME_ROMAJI, (romaji == null ? "" : romaji), null);
        logField(TIME_HIRAGANA, (hiragana == null ? "" : hiragana), null);
        printInputTimeLog();
        printLearnTimeLog();
        printConvertTimeLog();
        printShowTimeLog();
        printTotalTimeLog();
        logTag(PREDICT_END);
    }

    public void writeconverttime() {
        logTag(CONVERT_START);
        logField(TIME_ROMAJI, (romaji == null ? "" : romaji), null);
        logField(TIME_HIRAGANA, (hiragana == null ? "" : hiragana), null);
        logField(TIME_WORD, (word == null ? "" : word), null);
        // The status line appears only when a conversion was marked after the latest keystroke.
        if (converted_flag)
            logTime(STATUS, "newtime");
        printInputTimeLog();
        printLearnTimeLog();
        printConvertTimeLog();
        printShowTimeLog();
        printTotalTimeLog();
        logTag(CONVERT_END);

        // Clearing the flag after writing keeps the next conversion record from repeating the
        // status.
        if (converted_flag)
            unsetconvertedflag();
    }

    public void writeonscreenpredicttime() {
        logTag(ONSCREEN_START);
        logField(TIME_ROMAJI, romaji == null ? "" : romaji, null);
        logField(TIME_HIRAGANA, hiragana == null ? "" : hiragana, null);
        logField(TIME_WORD, word == null ? "" : word, null);
        printInputTimeLog();
        printLearnTimeLog();
        printConvertTimeLog();
        printShowTimeLog();
        printTotalTimeLog();
        logTag(ONSCREEN_END);

        // Clearing the cloud flag after writing makes the next onscreen record start without it.
        if (withcloudcand)
            unsetcloudflag();
    }

    public void showExpandTime() {
        logTag(EXPAND_WITHOUT_CLOUD_INPUT_START);
        logField(TIME_ROMAJI, romaji == null ? "" : romaji, null);
        logField(TIME_HIRAGANA, hiragana == null ? "" : hiragana, null);
        logField(TIME_WORD, word == null ? "" : word, null);
        printInputTimeLog();
        printLearnTimeLog();
        printConvertTimeLog();
        printShowTimeLog();
        printTotalTimeLog();
        logTag(EXPAND_WITHOUT_CLOUD_INPUT_END);
    }

    public void showCloudTime() {
        // Writes zeros for input, learn and convert, then the cloud span, so this needs
        // saveStartCloud and saveEndCloud but none of the pipeline timestamps.
        logTag(EXPAND_WITH_CLOUDINPUT_START);
        logField(TIME_ROMAJI, romaji == null ? "" : romaji, null);
        logField(TIME_HIRAGANA, hiragana == null ? "" : hiragana, null);
        printEmptyTime(TIME_INPUT);
        printEmptyTime(TIME_LEARN);
        printEmptyTime(TIME_CONVERT);
        printCloudTimeLog();
        logTag(EXPAND_WITH_CLOUDINPUT_END);
    }

    public void showSymbolPredictTime() {
        // Writes no text fields. Input and total start from mSymbolInputStart, while learn,
        // convert and show reuse the shared pipeline timestamps.
        logTag(SYMBOL_PREDICT_START);
        printSymbolInputTimeLog();
        printLearnTimeLog();
        printConvertTimeLog();
        printShowTimeLog();
        printSymbolTotalTimeLog();
        logTag(SYMBOL_PREDICT_END);
    }

    public void showSymbolExpand() {
        // Only the key-to-display span is measured here, through inputkey_predict and
        // candidateshow_predict.
        logTag(SYMBOL_EXPAND_START);
        printEmptyTime(TIME_INPUT);
        printEmptyTime(TIME_LEARN);
        printEmptyTime(TIME_CONVERT);
        printShowSymbolExpandShowLog();
        logTag(SYMBOL_EXPAND_END);
    }

    public void showSymbolOnScreen() {
        // Same layout as the onscreen record but under symbol tags, and it also clears the cloud
        // flag afterwards.
        logTag(SYMBOL_ONSCREEN_START);
        logField(TIME_ROMAJI, romaji == null ? "" : romaji, null);
        logField(TIME_HIRAGANA, hiragana == null ? "" : hiragana, null);
        logField(TIME_WORD, word == null ? "" : word, null);
        printInputTimeLog();
        printLearnTimeLog();
        printConvertTimeLog();
        printShowTimeLog();
        printTotalTimeLog();
        logTag(SYMBOL_ONSCREEN_END);

        if (withcloudcand)
            unsetcloudflag();
    }

    /**
     * The keyboard open, close and change hooks have empty bodies, so calling them changes no
     * field.
     */
    public void keyboardCloseStart() {
    }

    public void keyboardCloseEnd() {
    }

    public void keyboardOpenStart(boolean isOnstart) {
    }

    public void keyboardOpenEnd() {
    }

    public static void keyboardChangeStart() {
    }

    public static void keyboardChangeEndEn() {
    }

    public static void keyboardChangeEndJA() {
    }

    public static void keyboardChangeEndSB() {
    }

    /**
     * The static symbol-keyboard hooks can be called without an instance and likewise leave all
     * state untouched.
     */
    public static void symbolKeyboardOpenStart() {
    }

    public static void symbolKeyboardOpenEndEmoji() {
    }

    public static void symbolKeyboardOpenEndKamoji() {
    }

    public static void symbolKeyboardOpenEndAA() {
    }

    public static void symbolKeyboardOpenEndMark() {
    }

    public static void symbolKeyboardOpenEndFixedPhrase() {
    }
}

/*
 * A singleton that builds the Japanese text to translate: committed text in queryString plus the
 * word still being composed in tempWord, joined by getTempSentence(). Committing a candidate or
 * the current word appends it to queryString. If the appended text contains phrase-ending
 * punctuation, a clear is armed, and the next setTempWord() starts a new query from empty. The
 * other fields are holders for searching, net-error, first-candidate and extra-key flags that
 * other classes set and read.
 */
package jp.obdanor.simeji.cloudinput.translation;

public class CloudTranslationText {
    /**
     * The searching and net-error markers hold the same text, so only isNetError tells the two
     * states apart.
     */
    public static final String SERCHING_TRANSLATE = "．．．";
    public static final String NET_ERROR = "．．．";

    private static final CloudTranslationText _translationText = new CloudTranslationText();
    private String queryString = "";
    public String tempWord = "";
    public String selectedCandidate = "";
    public String translatedText = "";
    private boolean isSerching = false;
    public boolean netError = false;
    private boolean mNeedClearQuery = false;
    private boolean mExKeyPress = false;

    private CloudTranslationText() {
    }

    public static CloudTranslationText getInstance() {
        return _translationText;
    }

    /**
     * For example, with queryString "今日は", selecting "、" gives "今日は、" and arms the clear. The next
     * setTempWord("明日") then empties queryString, so getTempSentence returns "明日".
     */
    public void selectCandidate(String str) {
        selectedCandidate = str;
        queryString = queryString + str;
        if (isNeedClear(selectedCandidate)) {
            mNeedClearQuery = true;
            selectedCandidate = "";
            tempWord = "";
        }
    }


    /**
     * tempWord itself is left in place unless it contains phrase-ending punctuation.
     */
    public void addTempWord() {
        queryString = queryString + tempWord;
        if (isNeedClear(tempWord)) {
            tempWord = "";
            selectedCandidate = "";
            mNeedClearQuery = true;
        }
    }

    public void setTempWord(String word) {
        // The clear armed by a punctuation commit takes effect here, before the new word is
        // stored.
        if (mNeedClearQuery) {
            queryString = "";
            mNeedClearQuery = false;
            tempWord = "";
            selectedCandidate = "";
        }
        tempWord = word;
    }

    private boolean mFirstCandidateShow = false;

    public void setFirstCandiateShow(boolean b) {
        mFirstCandidateShow = b;
    }

    public boolean getFirstCandiateShow() {
        return mFirstCandidateShow;
    }

    public String getTempSentence() {
        return queryString + tempWord;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    /**
     * This clears the text immediately but leaves an armed mNeedClearQuery set.
     */
    public void clearQueryString() {
        queryString = "";
        tempWord = "";
        selectedCandidate = "";
    }

    public String getQueryString() {
        return queryString;
    }

    public String getTranslatedString() {
        return translatedText;
    }

    public void setTranslatedString(String str) {
        translatedText = str;
    }

    public boolean isSerching() {
        return isSerching;
    }

    public void setSerching(boolean b) {
        isSerching = b;
    }

    public void setNetError(boolean b) {
        netError = b;
    }

    public boolean isNetError() {
        return netError;
    }

    public void setNeedClearQuery(boolean b) {
        mNeedClearQuery = b;
    }

    // true when the text contains a punctuation mark that ends a phrase
    public boolean isNeedClear(String str) {
        // Matches the ASCII comma, exclamation and question marks and their ideographic or
        // full-width forms. An ASCII period does not match. str must not be null, or contains
        // throws.
        if (str.contains(",") || str.contains("\uFF61") || str.contains("!")
                || str.contains("?") || str.contains("\u3001") || str.contains("\u3002")
                || str.contains("\uFF01") || str.contains("\uFF1F")) {
            return true;
        }
        return false;
    }

    public void setExKeyPress(boolean b) {
        mExKeyPress = b;
    }

    public boolean isExKeyPress() {
        return mExKeyPress;
    }
}

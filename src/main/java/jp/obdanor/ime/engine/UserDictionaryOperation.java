package jp.obdanor.ime.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cymera.openwnn.WnnWord;

public class UserDictionaryOperation {

    private boolean mIsJp = true;

    public UserDictionaryOperation(boolean isJp) {
        mIsJp = isJp;
    }

    public int addWord(WnnWord word) {
        CustomTerm ct = new CustomTerm();
        ct.reading = word.stroke;
        ct.word = word.candidate;
        if (ct.reading == null) {
            ct.reading = "";
        }
        if (ct.word == null) {
            ct.word = "";
        }
        return BaiduImeEngineJni.CustomDictAdd(ct, mIsJp);
    }

    public int addWord(String reading, String word) {
        return addWord(new WnnWord(word, reading));
    }

    /**
     * Deletes a word in the user dictionary.
     *
     * @param word The candidate to delete that is a member of the user dictionary.
     * @return true if success in deleting
     */
    public boolean delWord(WnnWord word) {

        CustomTerm ct = new CustomTerm();
        ct.reading = word.stroke;
        ct.word = word.candidate;
        if (ct.reading == null) {
            ct.reading = "";
        }
        if (ct.word == null) {
            ct.word = "";
        }
        CustomTerm[] cts = {ct};
        BaiduImeEngineJni.CustomDictDelete(cts, mIsJp);
        return true;
    }

    /**
     * Deletes a word in the user dictionary.
     *
     * @param stoken   stroke
     * @param sword the candidate to delete that is a member of the user dictionary.
     * @return true if success in deleting
     */
    public boolean delWord(String stoken, String sword) {
        return delWord(new WnnWord(sword, stoken));
    }

    /**
     * Gets all words and their strokes in the user dictionary.
     *
     * @return All words and their strokes.
     */
    public List<WnnWord> getWords() {
        WnnWord[] words = getUserdictionaryWords();
        if (words == null) {
            return new ArrayList<WnnWord>();
        }
        return Arrays.asList(words);
    }

    /**
     * Gets all words in the user dictionary.
     *
     * @return all words in the user dictionary, or null if there are none.
     */
    private WnnWord[] getUserdictionaryWords() {
        CustomTerm[] dictWords = BaiduImeEngineJni.GetAllCustomTerm(mIsJp);

        if (dictWords.length == 0) {
            return null;
        }
        WnnWord[] ret = new WnnWord[dictWords.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = new WnnWord();
            if (dictWords[i] != null) {
                ret[i].stroke = dictWords[i].reading;
                ret[i].candidate = dictWords[i].word;
            }
        }
        return ret;
    }

    /**
     * Gets the number of words in the user registration dictionary.
     *
     * @return The number of words in the user dictionary.
     */
    public int getWordsSize() {
        WnnWord[] words = getUserdictionaryWords();
        if (words == null) {
            return 0;
        }
        return words.length;
    }
}

package jp.co.cymera.openwnn;

import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * A conversion engine the input method talks to: it predicts and converts the composing text,
 * hands out the candidates one by one and learns the chosen words.
 */
public interface WnnEngine {

    void init();

    void close();

    /**
     * @return a value above 0 when candidates may follow through getNextCandidate
     */
    int predict(ComposingTextInfo text, int minLen, int maxLen);

    /**
     * @return the composing text split into converted clauses, or null
     */
    WnnSentence convert(ComposingTextInfo text);

    int searchWords(String key);

    int searchWords(WnnWord word);

    /**
     * @return the next candidate, or null after the last one
     */
    WnnWord getNextCandidate();

    boolean learn(WnnWord word, boolean isStroke);

    int addWord(WnnWord word);

    boolean deleteWord(WnnWord word);

    void setPreferences(SharedPreferences pref);

    void breakSequence();

    /**
     * Makes the candidates of one clause of the last conversion the current ones.
     */
    int makeCandidateListOf(int clausePosition);

    boolean initializeDictionary(int dictionary);

    boolean initializeDictionary(int dictionary, int type);

    WnnWord[] getUserDictionaryWords();

    void clearLearnHistory();

    ArrayList<WnnWord> getAllCandidates();
}

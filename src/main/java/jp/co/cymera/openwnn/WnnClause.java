package jp.co.cymera.openwnn;

/**
 * One clause of a converted sentence: its reading and the word it was converted to.
 */
public class WnnClause extends WnnWord {

    public WnnClause(String stroke, WnnWord word) {
        super(word.id, word.candidate, stroke, word.partOfSpeech, word.frequency, word.attribute);
        this.prop = word.prop;
    }
}

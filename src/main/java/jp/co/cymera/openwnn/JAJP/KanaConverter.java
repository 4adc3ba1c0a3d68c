package jp.co.cymera.openwnn.JAJP;

/**
 * Kana and alphanumeric conversion of a reading. The engine gives a reading's kana forms with
 * its candidates, so this converter has no dictionary to load.
 */
public class KanaConverter {

    /**
     * Nothing to load.
     */
    public void setDictionary() {
    }
}

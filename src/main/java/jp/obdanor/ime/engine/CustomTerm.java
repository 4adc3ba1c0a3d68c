package jp.obdanor.ime.engine;

/**
 * A word of the user dictionary.
 */
public class CustomTerm {

    public String reading = "";

    public String word = "";
}

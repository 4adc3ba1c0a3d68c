package jp.obdanor.ime.engine;

/**
 * A contact's name, handed to the engine's contact dictionary.
 */
public class ContactTerm {

    public String given_name_word = "";

    public String family_name_word = "";

    public String given_name_reading = "";

    public String family_name_reading = "";
}

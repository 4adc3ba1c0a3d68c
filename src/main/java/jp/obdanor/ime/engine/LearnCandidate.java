package jp.obdanor.ime.engine;

public class LearnCandidate {
    /**
     * input reading
     */
    public String reading = "";

    /**
     * selected preConversionWord
     */
    public String value = "";

    /**
     * engine candidate description
     */
    public String description = "";

    /**
     * reading before reading
     */
    public String pre_reading = "";

    /**
     * preConversionWord before preConversionWord
     */
    public String pre_value = "";

    /**
     * lid
     */
    public int lid;

    /**
     * rid
     */
    public int rid;

    /**
     * pre_lid
     */
    public int pre_lid;

    /**
     * pre_rid
     */
    public int pre_rid;

    /**
     * type
     */
    public int type;

    /**
     * Determine the location of candidate operation, on the screen.
     */
    public boolean is_on_screen_predict;

    /**
     * prop
     */
    public int prop;
}

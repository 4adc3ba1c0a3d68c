package jp.obdanor.ime.engine;

import java.util.ArrayList;
import java.util.List;

public class CandidateInfo {

    /**
     * candidate word
     */
    public String mWord;

    /**
     * correspond to the property Candidate::flags in jpengine
     */
    public int mProperty;

    /**
     * correspond to the leftId in mozc
     */
    public int mLid;

    /**
     * correspond to the rightId in mozc
     */
    public int mRid;

    /**
     * candidate hiragana
     */
    public String mHiragana;

    /**
     * candidate description
     */
    public String mDescription;

    /**
     * candidate totalcost
     */
    public int mCost;

    /**
     * Key to identify the first area of a clause
     */
    public List<Integer> mNotaSegments = new ArrayList<Integer>();

    /**
     * Key to identify the first area of a clause
     */
    public List<Integer> mWordSegments = new ArrayList<Integer>();

    /**
     * Key to identify the source of the candidate
     */
    public int mBasicSegments;
}

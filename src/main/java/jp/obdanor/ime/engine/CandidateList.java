package jp.obdanor.ime.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Candidates the native engine returns for one query, best first.
 */
public class CandidateList {

    public List<CandidateInfo> mCandidates = new ArrayList<CandidateInfo>();

    /**
     * Conversions only: cumulative end offsets of the clauses in the first candidate's word
     */
    public List<Integer> mKanjiBunsetuSegments = new ArrayList<Integer>();

    /**
     * Conversions only: cumulative end offsets of the clauses in the reading
     */
    public List<Integer> mKanaBunsetuSegments = new ArrayList<Integer>();
}

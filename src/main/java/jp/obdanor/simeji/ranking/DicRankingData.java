package jp.obdanor.simeji.ranking;

/**
 * One entry of the dictionary/kaomoji ranking: a reading and its word, its place, its votes, and
 * whether this user has voted for it.
 */
public class DicRankingData {
    public String mId;
    public String mStroke;
    public String mCandidate;
    public int mRanking;
    public int mMarkNum;
    public boolean mIsMarked;
}

package jp.co.cymera.openwnn;

/**
 * Decides which candidates an engine may offer.
 */
public class CandidateFilter {

    /**
     * Only candidates made of ASCII characters (e.g. in password and address fields)
     */
    public static final int FILTER_NON_ASCII = 2;

    public int filter = 0;

    public boolean isAllowed(WnnWord word) {
        if ((filter & FILTER_NON_ASCII) != 0) {
            for (int i = 0; i < word.candidate.length(); i++) {
                if (word.candidate.charAt(i) > 0x7f) {
                    return false;
                }
            }
        }
        return true;
    }
}

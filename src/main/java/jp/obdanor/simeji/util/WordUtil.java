/*
 * Reads the match type as bits 20-21 unshifted: 0x100005 gives 0x100000.
 */
package jp.obdanor.simeji.util;

public class WordUtil {
    public static final int MASK_GRADE = 1 << 20 | 1 << 21;
    public static final int MASK_MATCH_TYPE = MASK_GRADE;
    
    public static int matchType(int prop){
        return prop & MASK_MATCH_TYPE;
    }
}

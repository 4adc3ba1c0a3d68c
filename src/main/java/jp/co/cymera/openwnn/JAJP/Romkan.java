package jp.co.cymera.openwnn.JAJP;

import java.util.HashMap;

import jp.co.cymera.openwnn.ComposingText;

/**
 * Romaji to hiragana, applied to the reading (LAYER1) of the composing text as keys are typed.
 */
public class Romkan {

    /**
     * Romaji (lower case) to hiragana
     */
    public static final HashMap<String, String> romkanTable = new HashMap<String, String>();

    /**
     * Each row: a consonant, then its kana with a, i, u, e, o ("-" where there is none).
     */
    private static final String[] ROWS = {
        " あ い う え お", "k か き く け こ", "s さ し す せ そ", "t た ち つ て と",
        "n な に ぬ ね の", "h は ひ ふ へ ほ", "m ま み む め も", "y や い ゆ いぇ よ",
        "r ら り る れ ろ", "w わ うぃ う うぇ を", "g が ぎ ぐ げ ご", "z ざ じ ず ぜ ぞ",
        "d だ ぢ づ で ど", "b ば び ぶ べ ぼ", "p ぱ ぴ ぷ ぺ ぽ", "f ふぁ ふぃ ふ ふぇ ふぉ",
        "v ゔぁ ゔぃ ゔ ゔぇ ゔぉ", "j じゃ じ じゅ じぇ じょ", "c か し く せ こ",
        "q くぁ くぃ く くぇ くぉ", "l ぁ ぃ ぅ ぇ ぉ", "x ぁ ぃ ぅ ぇ ぉ",
        "ky きゃ きぃ きゅ きぇ きょ", "sy しゃ しぃ しゅ しぇ しょ", "sh しゃ し しゅ しぇ しょ",
        "ty ちゃ ちぃ ちゅ ちぇ ちょ", "cy ちゃ ちぃ ちゅ ちぇ ちょ", "ch ちゃ ち ちゅ ちぇ ちょ",
        "ts つぁ つぃ つ つぇ つぉ", "th てゃ てぃ てゅ てぇ てょ", "dh でゃ でぃ でゅ でぇ でょ",
        "ny にゃ にぃ にゅ にぇ にょ", "hy ひゃ ひぃ ひゅ ひぇ ひょ", "my みゃ みぃ みゅ みぇ みょ",
        "ry りゃ りぃ りゅ りぇ りょ", "gy ぎゃ ぎぃ ぎゅ ぎぇ ぎょ", "zy じゃ じぃ じゅ じぇ じょ",
        "jy じゃ じぃ じゅ じぇ じょ", "dy ぢゃ ぢぃ ぢゅ ぢぇ ぢょ", "by びゃ びぃ びゅ びぇ びょ",
        "py ぴゃ ぴぃ ぴゅ ぴぇ ぴょ", "fy ふゃ ふぃ ふゅ ふぇ ふょ", "vy ゔゃ ゔぃ ゔゅ ゔぇ ゔょ",
        "ly ゃ ぃ ゅ ぇ ょ", "xy ゃ ぃ ゅ ぇ ょ", "lw ゎ - - - -", "xw ゎ - - - -",
        "lt - - っ - -", "xt - - っ - -", "xk ヵ - - ヶ -",
    };

    static {
        String vowels = "aiueo";
        for (String row : ROWS) {
            String[] kana = row.trim().split(" ");
            String consonant = row.startsWith(" ") ? "" : kana[0];
            for (int i = 0; i < 5; i++) {
                String k = kana[kana.length - 5 + i];
                if (!k.equals("-")) {
                    romkanTable.put(consonant + vowels.charAt(i), k);
                }
            }
        }
        romkanTable.put("nn", "ん");
        romkanTable.put("n'", "ん");
        romkanTable.put("xn", "ん");
        romkanTable.put("ltsu", "っ");
        romkanTable.put("xtsu", "っ");
        romkanTable.put("-", "ー");
        romkanTable.put(",", "、");
        romkanTable.put(".", "。");
        romkanTable.put("[", "「");
        romkanTable.put("]", "」");
        // a doubled consonant is a small tsu: "kka" to "っか"
        for (String key : new HashMap<String, String>(romkanTable).keySet()) {
            char c = key.charAt(0);
            if ("bcdfghjklmpqrstvwxyz".indexOf(c) >= 0) {
                romkanTable.put(c + key, "っ" + romkanTable.get(key));
            }
        }
    }

    /**
     * Converts the romaji left of the LAYER1 cursor: the longest table entry (up to 4 letters)
     * that the characters end with, or an "n" before another consonant into "ん".
     *
     * @return true when something was converted
     */
    public boolean convert(ComposingText text) {
        int cursor = text.getCursor(ComposingText.LAYER1);
        for (int len = Math.min(4, cursor); len > 0; len--) {
            String key = text.toString(ComposingText.LAYER1, cursor - len, cursor - 1);
            String kana = romkanTable.get(key.toLowerCase());
            if (kana != null) {
                text.replaceStrSegment(len, kana);
                return true;
            }
        }
        if (cursor >= 2) {
            String tail = text.toString(ComposingText.LAYER1, cursor - 2, cursor - 1).toLowerCase();
            if (tail.charAt(0) == 'n' && "bcdfghjklmpqrstvwxz".indexOf(tail.charAt(1)) >= 0) {
                text.replaceStrSegment(2, "ん" + text.toString(ComposingText.LAYER1, cursor - 1, cursor - 1));
                return true;
            }
        }
        return false;
    }
}

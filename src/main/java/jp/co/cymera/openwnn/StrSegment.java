/*
 * Holds a piece of input text with an optional from/to range and the list of input operations that
 * produced it, and converts that text between Hiragana, full-width Katakana and half-width
 * Katakana. The instance conversion methods overwrite the public string field with the result of a
 * helper, so callers see the change through the field as well as through any return value.
 * Hiragana-to-Katakana shifting is done by code-point arithmetic, while the half-width conversions
 * go through two fixed lookup tables built once when the class loads. Labels and the string form
 * are both built by joining the stored operations in list order.
 */
package jp.co.cymera.openwnn;

import java.util.ArrayList;
import java.util.Hashtable;

public class StrSegment {
    /**
     * Text of the segment; it is null after the no-argument constructor, and the conversion
     * methods overwrite it.
     */
    public String string;
    /**
     * Start of the segment's range; every constructor without explicit positions sets both this
     * and to to -1.
     */
    public int    from;
    public int    to;
    /**
     * Non-null after any constructor, since each full constructor assigns a new empty list before
     * anything else.
     */
    public ArrayList<InputOperation> inputOperations;
    
    public StrSegment(String str, int from, int to) {
        this.inputOperations = new ArrayList<InputOperation>();
        this.string = str;
        this.from = from;
        this.to = to;
    }
    /**
     * Copies the caller's operations into a fresh list, so later changes to the caller's list
     * leave this segment unchanged, though the InputOperation objects themselves are shared. A
     * null list gives an empty one, and a list of 25 keeps only the first 20.
     */
    public StrSegment(String str, ArrayList<InputOperation> operations, int from, int to) {
        this.inputOperations = new ArrayList<InputOperation>();
        this.string = str;
        this.from = from;
        this.to = to;
        if(operations != null){
	        // copy at most 20 operations
	        for(int i=0; i < operations.size() && i < 20; i++){
	        	this.inputOperations.add(operations.get(i));
	        }
        }
    }
    public StrSegment(String str, InputOperation operation, int from, int to) {
        this.inputOperations = new ArrayList<InputOperation>();
        this.string = str;
        this.from = from;
        this.to = to;
        // A null operation leaves the list empty instead of storing a null entry, which keeps the
        // loops in getAllInputOperationLabel and toString from dereferencing null.
        if(operation != null)
        	this.inputOperations.add(operation);
    }

    public StrSegment() {
        // The cast picks the single-operation constructor; an uncast null would match both it and
        // the ArrayList overload and would not compile.
        this(null, (InputOperation)null, -1, -1);
    }

    public StrSegment(String str) {
    	this(str, (InputOperation)null, -1, -1);
    }
    public StrSegment(char[] chars) {
    	this(new String(chars), (InputOperation)null, -1, -1);
    }
    public StrSegment(String str, InputOperation operation) {
    	this(str, operation, -1, -1);
    }
    public StrSegment(String str, ArrayList<InputOperation> operations) {
    	this(str, operations, -1, -1);
    }

    /**
     * Checks only the last character against the Hiragana range U+3040..U+309A; string must be
     * non-null and non-empty, or charAt throws.
     */
    public boolean isHiragana() {
        char c = string.charAt(string.length() - 1);
        return (0x3040 <= c && c <= 0x309a);
    }

    /**
     * Replaces string with its Katakana form and returns the new value; for example "かな" becomes
     * "カナ".
     */
    public String convKatakana() {
        string = convKatakana0(string);
        return string;
    }

    /**
     * Rewrites string through the half-width table used by convHiragana0, so only half-width
     * Katakana and the mapped symbols change; nothing is returned, so read string afterwards.
     */
    public void convHiragana() {
        string = convHiragana0(string);
    }

    /**
     * Rewrites string through sK2HK and returns it; the result can be longer than the input
     * because "ガ" becomes the two characters "ｶﾞ".
     */
    public String convHalfKatakana() {
        string = convHalfKatakana0(string);
        return string;
    }
    /**
     * Joins the mLabel of each stored operation in list order, giving "" when there are none.
     */
    public String getAllInputOperationLabel(){
    	String result = "";
    	if(inputOperations != null && inputOperations.size() > 0){
	    	for( InputOperation ope : inputOperations){
	    		result += ope.mLabel;
	    	}
    	}
    	return result;
    }
    @Override
    public String toString(){
    	String result = "";
    	if(inputOperations != null && inputOperations.size() > 0){
	    	for( InputOperation ope : inputOperations){
	    		result += ope.toString();
	    	}
    	}
    	return result;
    }
  //------------------------------------------------------------------------------------
    // Conversion functions for Hiragana and Katakana
	//------------------------------------------------------------------------------------
    private static final String convKatakana0(String input) {
        // Adds 0x60, the distance between the Unicode Hiragana and Katakana blocks, to each
        // character in U+3040..U+309A, so "あ" U+3042 becomes "ア" U+30A2; other characters are
        // copied unchanged and null input gives null.
        String result;
        if (input == null) {
            result = null;
        } else {
            StringBuilder buf = new StringBuilder();
            int size = input.length();
            for (int i = 0; i < size; i++) {
                char c = input.charAt(i);
                if (0x3040 <= c && c <= 0x309a) {
                    c += 0x60;
                }
                buf.append(c);
            }
            result = buf.toString();
        }
        return result;
    }
    /**
     * Reverse shift: characters in U+30A0..U+30FA lose 0x60, so "ア" U+30A2 becomes "あ" U+3042. It
     * works only on its argument and changes no field.
     */
    public static final String convHiragana(String input) {
        String result;
        if (input == null) {
            result = null;
        } else {
            StringBuilder buf = new StringBuilder();
            int size = input.length();
            for (int i = 0; i < size; i++) {
                char c = input.charAt(i);
                if (0x30a0 <= c && c <= 0x30fa) {
                    c -= 0x60;
                }
                buf.append(c);
            }
            result = buf.toString();
        }
        return result;
    }
    public static final String convHiragana0(String input) {
        String result;
        if (input == null) {
            result = null;
        } else {
            StringBuilder buf = new StringBuilder();
            Hashtable<String, String> hash = sHK2H;
            // The whole input is tried first as a key, so that a two-character voiced pair such as
            // "ｶﾞ" maps to the single "が".
            String out = hash.get(input);
            if (out != null) {
                buf.append(out);
            } else {
                // Otherwise each character is looked up alone, so a pair inside a longer string,
                // as in "ｶﾞｷ", gives "か", the unchanged "ﾞ" and then "き"; characters absent from
                // the table pass through.
                int size = input.length();
                for (int i = 0; i < size; i++) {
                    String s = String.valueOf(input.charAt(i));
                    out = hash.get(s);
                    if (out != null) {
                        s = out;
                    }
                    buf.append(s);
                }
            }
            result = buf.toString();
        }
        return result;
    }
    /**
     * Maps one character at a time through sK2HK; unmapped characters, including Hiragana and
     * ASCII, pass through unchanged, and null gives null.
     */
    private static final String convHalfKatakana0(String input) {
        String result;
        if (input == null) {
            result = null;
        } else {
            StringBuilder buf = new StringBuilder();
            Hashtable<String, String> hash = sK2HK;
            int size = input.length();
            for (int i = 0; i < size; i++) {
                String s = String.valueOf(input.charAt(i));
                String out = hash.get(s);
                if (out != null) {
                    s = out;
                }
                buf.append(s);
            }
            result = buf.toString();
        }
        return result;
    }

    /**
     * Full-width Katakana to half-width, filled once by the anonymous subclass's initializer
     * block. Voiced and semi-voiced letters map to a base letter plus a separate mark, while the
     * long-vowel mark and the full-width underscore map to ASCII "-" and "_".
     */
    private static final Hashtable<String, String> sK2HK = new Hashtable<String, String>() {
        {
            put("ア", "ｱ");
            put("イ", "ｲ");
            put("ウ", "ｳ");
            put("エ", "ｴ");
            put("オ", "ｵ");
            put("カ", "ｶ");
            put("キ", "ｷ");
            put("ク", "ｸ");
            put("ケ", "ｹ");
            put("コ", "ｺ");
            put("サ", "ｻ");
            put("シ", "ｼ");
            put("ス", "ｽ");
            put("セ", "ｾ");
            put("ソ", "ｿ");
            put("タ", "ﾀ");
            put("チ", "ﾁ");
            put("ツ", "ﾂ");
            put("テ", "ﾃ");
            put("ト", "ﾄ");
            put("ナ", "ﾅ");
            put("ニ", "ﾆ");
            put("ヌ", "ﾇ");
            put("ネ", "ﾈ");
            put("ノ", "ﾉ");
            put("ハ", "ﾊ");
            put("ヒ", "ﾋ");
            put("フ", "ﾌ");
            put("ヘ", "ﾍ");
            put("ホ", "ﾎ");
            put("マ", "ﾏ");
            put("ミ", "ﾐ");
            put("ム", "ﾑ");
            put("メ", "ﾒ");
            put("モ", "ﾓ");
            put("ヤ", "ﾔ");
            put("ユ", "ﾕ");
            put("ヨ", "ﾖ");
            put("ラ", "ﾗ");
            put("リ", "ﾘ");
            put("ル", "ﾙ");
            put("レ", "ﾚ");
            put("ロ", "ﾛ");
            put("ワ", "ﾜ");
            put("ヲ", "ｦ");
            put("ン", "ﾝ");
            put("ガ", "ｶﾞ");
            put("ギ", "ｷﾞ");
            put("グ", "ｸﾞ");
            put("ゲ", "ｹﾞ");
            put("ゴ", "ｺﾞ");
            put("ザ", "ｻﾞ");
            put("ジ", "ｼﾞ");
            put("ズ", "ｽﾞ");
            put("ゼ", "ｾﾞ");
            put("ゾ", "ｿﾞ");
            put("ダ", "ﾀﾞ");
            put("ヂ", "ﾁﾞ");
            put("ヅ", "ﾂﾞ");
            put("デ", "ﾃﾞ");
            put("ド", "ﾄﾞ");
            put("バ", "ﾊﾞ");
            put("ビ", "ﾋﾞ");
            put("ブ", "ﾌﾞ");
            put("ベ", "ﾍﾞ");
            put("ボ", "ﾎﾞ");
            put("ヴ", "ｳﾞ");
            put("パ", "ﾊﾟ");
            put("ピ", "ﾋﾟ");
            put("プ", "ﾌﾟ");
            put("ペ", "ﾍﾟ");
            put("ポ", "ﾎﾟ");
            put("ァ", "ｧ");
            put("ィ", "ｨ");
            put("ゥ", "ｩ");
            put("ェ", "ｪ");
            put("ォ", "ｫ");
            put("ャ", "ｬ");
            put("ュ", "ｭ");
            put("ョ", "ｮ");
            put("ッ", "ｯ");
            put("ー", "-");
            put("＿", "_");
        }
    };

    /**
     * Half-width Katakana to Hiragana; its two-character keys match only through the whole-input
     * lookup in convHiragana0. It also maps full-width "ヮ" to "ゎ", and ASCII "-" and "_" to their
     * full-width forms.
     */
    private static final Hashtable<String, String> sHK2H = new Hashtable<String, String>() {
        {
            put("ｱ", "あ");
            put("ｲ", "い");
            put("ｳ", "う");
            put("ｴ", "え");
            put("ｵ", "お");
            put("ｶ", "か");
            put("ｷ", "き");
            put("ｸ", "く");
            put("ｹ", "け");
            put("ｺ", "こ");
            put("ｻ", "さ");
            put("ｼ", "し");
            put("ｽ", "す");
            put("ｾ", "せ");
            put("ｿ", "そ");
            put("ﾀ", "た");
            put("ﾁ", "ち");
            put("ﾂ", "つ");
            put("ﾃ", "て");
            put("ﾄ", "と");
            put("ﾅ", "な");
            put("ﾆ", "に");
            put("ﾇ", "ぬ");
            put("ﾈ", "ね");
            put("ﾉ", "の");
            put("ﾊ", "は");
            put("ﾋ", "ひ");
            put("ﾌ", "ふ");
            put("ﾍ", "へ");
            put("ﾎ", "ほ");
            put("ﾏ", "ま");
            put("ﾐ", "み");
            put("ﾑ", "む");
            put("ﾒ", "め");
            put("ﾓ", "も");
            put("ﾔ", "や");
            put("ﾕ", "ゆ");
            put("ﾖ", "よ");
            put("ﾗ", "ら");
            put("ﾘ", "り");
            put("ﾙ", "る");
            put("ﾚ", "れ");
            put("ﾛ", "ろ");
            put("ﾜ", "わ");
            put("ｦ", "を");
            put("ﾝ", "ん");
            put("ｶﾞ", "が");
            put("ｷﾞ", "ぎ");
            put("ｸﾞ", "ぐ");
            put("ｹﾞ", "げ");
            put("ｺﾞ", "ご");
            put("ｻﾞ", "ざ");
            put("ｼﾞ", "じ");
            put("ｽﾞ", "ず");
            put("ｾﾞ", "ぜ");
            put("ｿﾞ", "ぞ");
            put("ﾀﾞ", "だ");
            put("ﾁﾞ", "ぢ");
            put("ﾂﾞ", "づ");
            put("ﾃﾞ", "で");
            put("ﾄﾞ", "ど");
            put("ﾊﾞ", "ば");
            put("ﾋﾞ", "び");
            put("ﾌﾞ", "ぶ");
            put("ﾍﾞ", "べ");
            put("ﾎﾞ", "ぼ");
            put("ｳﾞ", "ゔ");
            put("ﾊﾟ", "ぱ");
            put("ﾋﾟ", "ぴ");
            put("ﾌﾟ", "ぷ");
            put("ﾍﾟ", "ぺ");
            put("ﾎﾟ", "ぽ");
            put("ｧ", "ぁ");
            put("ｨ", "ぃ");
            put("ｩ", "ぅ");
            put("ｪ", "ぇ");
            put("ｫ", "ぉ");
            put("ｬ", "ゃ");
            put("ｭ", "ゅ");
            put("ｮ", "ょ");
            put("ｯ", "っ");
            put("ヮ", "ゎ");
            put("-", "ー");
            put("_", "＿");
        }
    };
}

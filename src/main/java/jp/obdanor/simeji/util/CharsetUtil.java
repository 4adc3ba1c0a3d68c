package jp.obdanor.simeji.util;

public class CharsetUtil {

    /**
     * Replaces each escape of a backslash, 'u' and four hex digits with its character; other
     * text is kept as it is.
     */
    public static String convertUnicode2Utf8(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '\\' && i + 5 < s.length() && s.charAt(i + 1) == 'u') {
                try {
                    sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: kept as text
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}

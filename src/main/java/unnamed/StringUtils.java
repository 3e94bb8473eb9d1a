/*
 * Small string helpers: trim drops leading and trailing whitespace from any CharSequence, and
 * substringBefore cuts a string at the first occurrence of a char.
 */
package unnamed;

public abstract class StringUtils {
    /**
     * Whitespace is what Character.isWhitespace reports, so NULs and other control chars below
     * space are kept. The input itself is returned when nothing is trimmed.
     */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) start++;
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
        return start == 0 && end == text.length() ? text : text.subSequence(start, end);
    }

    /**
     * Text before the first delimiter, or the whole string when it holds none.
     */
    public static String substringBefore(String text, char delimiter) {
        int index = text.indexOf(delimiter);
        return index < 0 ? text : text.substring(0, index);
    }

    /**
     * Whether text begins with prefix, comparing case exactly.
     */
    public static boolean startsWith(String text, String prefix) {
        return text.startsWith(prefix);
    }
}

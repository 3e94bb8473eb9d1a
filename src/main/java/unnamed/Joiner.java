/*
 * String joining helpers left by the compiler's string concatenation: concat joins the parts in
 * order, prefixed puts a text before a number.
 */
package unnamed;

public final class Joiner {
    private Joiner() {
    }

    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String prefixed(int n, String prefix) {
        return prefix + n;
    }
}

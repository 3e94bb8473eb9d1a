/*
 * String joining helpers left by the compiler's string concatenation: concat joins the parts in
 * order, prefixed puts a text before a number, hashStep adds an object's hash and multiplies.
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

    public static int hashStep(int hash, Object value, int factor) {
        return (hash + (value == null ? 0 : value.hashCode())) * factor;
    }

    public static String prefixed(int n, String prefix) {
        return prefix + n;
    }
}

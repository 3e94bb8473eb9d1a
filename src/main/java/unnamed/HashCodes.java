/*
 * Hash folding step: adds the hash of a value to a running hash and multiplies by the factor.
 */
package unnamed;

public abstract class HashCodes {
    public static int combine(int hash, Object value, int factor) {
        return (hash + (value == null ? 0 : value.hashCode())) * factor;
    }
}

/*
 * Hash folding step: adds the hash of a value to a running hash and multiplies by the factor, as
 * Joiner.hashStep does.
 */
package unnamed;

public abstract class HashCodes {
    public static int combine(int hash, Object value, int factor) {
        return Joiner.hashStep(hash, value, factor);
    }
}

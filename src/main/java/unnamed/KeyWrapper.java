/*
 * Wraps a FlagSet for use as a key. Equality and the hash come from the wrapped set's own equals
 * and hashCode.
 */
package unnamed;

import androidx.media3.common.FlagSet;

/**
 * Wraps a FlagSet: equal when the wrapped sets are equal, hashed by the set's hash.
 */
public final class KeyWrapper {
    public final FlagSet key;
    public KeyWrapper(FlagSet key) {
        this.key = key;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KeyWrapper)) {
            return false;
        }
        return this.key.equals(((KeyWrapper) o).key);
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }
}

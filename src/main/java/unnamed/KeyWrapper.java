/*
 * Wraps a PlayerResult for use as a key. Equality uses the wrapped result's own equals, while the
 * hash comes from its value field's hashCode.
 */
package unnamed;

import androidx.media3.common.FlagSet;

/**
 * Wraps a PlayerResult: equal when the wrapped keys are equal, hashed by the key's value.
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

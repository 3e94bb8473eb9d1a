/*
 * Shared empty saved state: an immutable empty map, so no instance can add to it.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collections;

public final class EmptyValues {
    public static final Serializable EMPTY = (Serializable) Collections.emptyMap();
}

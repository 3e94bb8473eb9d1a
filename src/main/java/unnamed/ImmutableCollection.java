/*
 * Base for the app's immutable collections: read-only AbstractCollection with an array copy
 * helper, a list view and a flag for views that share a larger backing array.
 */
package unnamed;

import com.google.common.collect.UnmodifiableIterator;

import java.util.AbstractCollection;

public abstract class ImmutableCollection extends AbstractCollection {
  public static final Object[] EMPTY_ARRAY = new Object[0];

  public abstract UnmodifiableIterator unmodifiableIterator();

  public abstract AbstractImmutableList asImmutableList();

  public boolean isPartialView() {
    return false;
  }

  /** Copies the elements into dst from offset on and returns the next free index. */
  public int copyIntoArray(int offset, Object[] dst) {
    for (Object element : this) {
      dst[offset++] = element;
    }
    return offset;
  }
}

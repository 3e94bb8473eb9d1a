/*
 * Base for the app's immutable sets: an ImmutableCollection that is a Set, listed in iteration
 * order.
 */
package unnamed;

import com.google.common.collect.Iterators;
import com.google.common.collect.UnmodifiableIterator;

import java.util.Set;

public abstract class ImmutableSet extends ImmutableCollection implements Set {
  @Override
  public java.util.Iterator iterator() {
    return unmodifiableIterator();
  }

  @Override
  public AbstractImmutableList asImmutableList() {
    Object[] array = toArray();
    return AbstractImmutableList.construct(array.length, array);
  }

  /** Read-only iterator over a plain collection. */
  public static UnmodifiableIterator iterate(java.util.Collection collection) {
    return Iterators.unmodifiableIterator(collection.iterator());
  }
}

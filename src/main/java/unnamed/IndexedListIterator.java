/*
 * Read-only list iterator over an AbstractImmutableList by position, starting at the given index.
 */
package unnamed;

import com.google.common.collect.UnmodifiableListIterator;

import java.util.NoSuchElementException;

/**
 * Keeps a cursor between elements, as ListIterator does. next reads at position and then moves
 * past it, while previous steps back and then reads. So nextIndex is position and previousIndex is
 * one less, which gives -1 at the start. A list with two elements, started at 2, has hasNext false
 * and previous returning index 1.
 */
public final class IndexedListIterator extends UnmodifiableListIterator {
  public final AbstractImmutableList list;
  public int position;

  public IndexedListIterator(AbstractImmutableList list, int position) {
    this.list = list;
    this.position = position;
  }

  @Override
  public boolean hasNext() {
    // The list's size is read on every call, not stored.
    return position < list.size();
  }

  @Override
  public Object next() {
    if (!hasNext()) throw new NoSuchElementException();
    return list.get(position++);
  }

  @Override
  public boolean hasPrevious() {
    return position > 0;
  }

  @Override
  public Object previous() {
    if (!hasPrevious()) throw new NoSuchElementException();
    return list.get(--position);
  }

  @Override
  public int nextIndex() {
    return position;
  }

  @Override
  public int previousIndex() {
    return position - 1;
  }
}

/*
 * Base for immutable random-access lists whose elements are read through size and get. Factory
 * methods null-check their input and return a shared empty list for zero length, and lookups scan
 * by index. The index-based mutators set, add, remove and addAll throw
 * UnsupportedOperationException. Each iteration gets a new position-based iterator, except empty
 * lists, which share one.
 */
package unnamed;

import com.google.common.collect.UnmodifiableIterator;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class AbstractImmutableList extends ImmutableCollection implements List, RandomAccess {

  /**
   * Shared iterator returned for every empty list, so no new object is made.
   */
  public static final IndexedListIterator emptyIterator =
      new IndexedListIterator(ImmutableList.EMPTY, 0);

  /**
   * Zero length always gives the shared EMPTY instance, whatever contents holds.
   */
  public static ImmutableList construct(int n, Object[] contents) {
    return n == 0 ? ImmutableList.EMPTY : new ImmutableList(n, contents);
  }

  public static <E> AbstractImmutableList copyOf(Collection<? extends E> elements) {
    if (elements instanceof ImmutableCollection) {
      ImmutableCollection collection = (ImmutableCollection) elements;
      AbstractImmutableList list = collection.asImmutableList();
      // A partial view would keep the larger backing array alive, so copy it
      if (list.isPartialView()) {
        Object[] array = list.toArray(ImmutableCollection.EMPTY_ARRAY);
        list = construct(array.length, array);
      }
      return list;
    }
    // Other collections are snapshotted with toArray and null-checked before wrapping.
    Object[] array = elements.toArray();
    BundleFactory.checkElementsNotNull(array);
    return construct(array.length, array);
  }

  public static <E> ImmutableList copyOfArray(E[] elements) {
    switch (elements.length) {
      case 0:
        return ImmutableList.EMPTY;
    }

    // The clone keeps later writes to the caller's array out of the list.
    Object[] array = elements.clone();
    BundleFactory.checkElementsNotNull(array);
    return construct(array.length, array);
  }

  public static <E> ImmutableList singleton(E element) {
    Object[] array = {element};
    BundleFactory.checkElementsNotNull(array);
    return construct(1, array);
  }

  @Override
  public Iterator iterator() {
    return listIterator(0);
  }

  @Override
  public final IndexedListIterator listIterator(int index) {
    // The index may equal size, which gives an iterator positioned at the end.
    Preconditions.checkPositionIndex(index, size());
    if (isEmpty()) {
      return emptyIterator;
    }
    return new IndexedListIterator(this, index);
  }

  @Override
  public ListIterator listIterator() {
    return listIterator(0);
  }

  @Override
  public AbstractImmutableList subList(int fromIndex, int toIndex) {
    Preconditions.checkRangeIndices(fromIndex, toIndex, size());
    int length = toIndex - fromIndex;
    // The full range, such as subList(0, size()), returns this list itself. Other non-empty ranges
    // give a SubList from fromIndex with that length, e.g. subList(2, 5) has length 3.
    if (length == size()) {
      return this;
    }
    switch (length) {
      case 0:
        return ImmutableList.EMPTY;
      default:
        return new SubList(this, fromIndex, length);
    }
  }

  @Override
  public final boolean contains(Object object) {
    return indexOf(object) >= 0;
  }

  @Override
  public final int indexOf(Object object) {
    // Null is never searched for and yields -1.
    if (object == null) {
      return -1;
    }
    int size = size();
    for (int i = 0; i < size; i++) {
      if (object.equals(get(i))) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public final int lastIndexOf(Object object) {
    if (object == null) {
      return -1;
    }
    for (int i = size() - 1; i >= 0; i--) {
      if (object.equals(get(i))) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public final boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof List)) {
      return false;
    }
    List list = (List) object;
    int size = size();
    if (size != list.size()) {
      return false;
    }
    // Random-access lists are compared index by index, and two nulls at the same index count as
    // equal.
    if (list instanceof RandomAccess) {
      Object o1;
      Object o2;
      for (int i = 0; i < size; i++) {
       if ((o1 = get(i)) != (o2 = list.get(i)) && (o1 == null || !o1.equals(o2))) {
          return false;
        }
      }
      return true;
    } 

    Iterator source = iterator();
    Iterator standard = list.iterator();
    Object element1;
    Object element2;
    // The loop keeps going while paired elements match. It returns true only when both iterators
    // run out together, and false on a mismatch or when one side is longer.
    do {
      if (!source.hasNext()) {
        return !standard.hasNext();
      }
      if (!standard.hasNext()) {
        return false;
      }
      element1 = source.next();
      element2 = standard.next();
    } while (element1 == element2 || (element1 != null && element1.equals(element2)));

    return false;
  }

  @Override
  public final int hashCode() {
    int hashCode = 1;
    int size = size();
    for (int i = 0; i < size; i++) {
      // Uses the same formula as List.hashCode, so equal lists of other types hash alike. A null
      // element would throw NullPointerException here.
      hashCode = 31 * hashCode + get(i).hashCode();
      hashCode = ~~hashCode;
    }
    return hashCode;
  }

  @Override
  public final Object set(int index, Object element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void add(int index, Object element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final Object remove(int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean addAll(int index, Collection collection) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final AbstractImmutableList asImmutableList() {
    return this;
  }

  @Override
  public final UnmodifiableIterator unmodifiableIterator() {
    return listIterator(0);
  }

  /**
   * Writes size elements from dst[offset] on and returns the next free index, so dst must have
   * that much room. Offset 2 with 3 elements fills slots 2 to 4 and returns 5.
   */
  @Override
  public int copyIntoArray(int offset, Object[] dst) {
    int size = size();
    for (int i = 0; i < size; i++) {
      dst[offset + i] = get(i);
    }
    return offset + size;
  }
}

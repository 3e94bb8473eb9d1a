/*
 * Array-backed AbstractImmutableList holding the first size slots of its array; EMPTY is the shared
 * empty list.
 */
package unnamed;

public final class ImmutableList extends AbstractImmutableList {
  public static final ImmutableList EMPTY = new ImmutableList(0, ImmutableCollection.EMPTY_ARRAY);

  public final int size;
  public final Object[] array;

  public ImmutableList(int size, Object[] array) {
    this.size = size;
    this.array = array;
  }

  @Override
  public Object get(int index) {
    Preconditions.checkElementIndex(index, size);
    return array[index];
  }

  @Override
  public int size() {
    return size;
  }

  @Override
  public boolean isPartialView() {
    return false;
  }
}

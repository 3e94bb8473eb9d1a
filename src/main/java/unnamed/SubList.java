/*
 * View of length elements of an AbstractImmutableList starting at offset; it shares the parent's
 * storage, so it counts as a partial view.
 */
package unnamed;

public final class SubList extends AbstractImmutableList {
  public final AbstractImmutableList parent;
  public final int offset;
  public final int length;

  public SubList(AbstractImmutableList parent, int offset, int length) {
    this.parent = parent;
    this.offset = offset;
    this.length = length;
  }

  @Override
  public Object get(int index) {
    Preconditions.checkElementIndex(index, length);
    return parent.get(index + offset);
  }

  @Override
  public int size() {
    return length;
  }

  @Override
  public boolean isPartialView() {
    return true;
  }
}

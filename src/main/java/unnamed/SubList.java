/*
 * View of length elements of an ImmutableList2 starting at offset; it shares the parent's
 * storage, so it counts as a partial view.
 */
package unnamed;

public final class SubList extends ImmutableList2 {
  public final ImmutableList2 parent;
  public final int offset;
  public final int length;

  public SubList(ImmutableList2 parent, int offset, int length) {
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

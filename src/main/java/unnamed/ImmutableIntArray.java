/*
 * Holds a fixed int array with its length cached in size. It offers membership tests,
 * bounds-checked access, element-wise equality, a matching hash and a bracketed string. The
 * constructor keeps the given array without copying it, so callers must not change that array
 * afterwards.
 */
package unnamed;

import java.io.Serializable;

/**
 * An immutable array of {@code int} values.
 */
public final class ImmutableIntArray implements Serializable {
  public static final ImmutableIntArray EMPTY = new ImmutableIntArray(new int[0]);

  public final int[] values;
  public final int size;

  public ImmutableIntArray(int[] values) {
    this.values = values;
    this.size = values.length;
  }

  /**
   * Returns {@code true} if {@code target} is one of the values.
   */
  public boolean contains(int target) {
    for (int i = 0; i < size; i++) {
      if (values[i] == target) {
        return true;
      }
    }
    return false;
  }

  /** Returns the element at the specified index. */
  public int get(int index) {
    Preconditions.checkElementIndex(index, size);
    return values[index];
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }

    if (!(object instanceof ImmutableIntArray)) {
      return false;
    }

    ImmutableIntArray that = (ImmutableIntArray) object;

    if (this.size != that.size) {
      return false;
    }

    for (int i = 0; i < size; i++) {
      if (this.get(i) != that.get(i)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    int hash = 1;
    for (int i = 0; i < size; i++) {
      // For {1, 2}: 1*31+1 = 32, then 32*31+2 = 994. Arrays that are equal element by element get
      // equal hashes, which matches equals.
      hash *= 31;
      hash += values[i];
    }
    return hash;
  }

  @Override
  public String toString() {
    if (size == 0) {
      return "[]";
    }
    // size*5 is only an initial capacity; the builder grows as needed.
    StringBuilder builder = new StringBuilder(size * 5);
    builder.append('[').append(values[0]);

    for (int i = 1; i < size; i++) {
      builder.append(", ").append(values[i]);
    }

    builder.append(']');
    return builder.toString();
  }
}

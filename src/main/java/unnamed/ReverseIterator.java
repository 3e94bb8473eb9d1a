/*
 * Yields the children of a KindIterable's parent in reverse order, last to first.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ReverseIterator implements Iterator {
    public final KindIterable owner;
    public int index;

    public ReverseIterator(final KindIterable owner) {
        this.owner = owner;
        this.index = owner.parent.getChildCount() - 1;
    }

    @Override
    public boolean hasNext() {
        return index >= 0;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return owner.parent.getChildAt(index--);
    }
}

/*
 * Yields the children of a KindIterable's parent in order, first to last.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ChildrenIterator implements Iterator {
    public final KindIterable owner;
    public int index;

    public ChildrenIterator(final KindIterable owner) {
        this.owner = owner;
    }

    @Override
    public boolean hasNext() {
        return index < owner.parent.getChildCount();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return owner.parent.getChildAt(index++);
    }
}

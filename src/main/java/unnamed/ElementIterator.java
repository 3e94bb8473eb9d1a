/*
 * Yields the source element of a KindIterable exactly once.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ElementIterator implements Iterator {
    public final KindIterable owner;
    public boolean consumed;

    public ElementIterator(final KindIterable owner) {
        this.owner = owner;
    }

    @Override
    public boolean hasNext() {
        return !consumed;
    }

    @Override
    public Object next() {
        if (consumed) {
            throw new NoSuchElementException();
        }
        consumed = true;
        return owner.source;
    }
}

/*
 * Iterable whose iterator type is fixed by the kind byte given at construction; each new iterator
 * receives this object.
 */
package unnamed;

import java.util.Iterator;

public final class KindIterable implements Iterable {
    public final byte kind;
    public final Object source;
    public final Parent parent;

    public KindIterable(final Object source, final Parent parent,
        final byte kind) {
        this.kind = kind;
        this.source = source;
        this.parent = parent;
    }

    @Override
    public final Iterator iterator() {
        // Kind 0 yields the source once (SingletonIterator), kind 1 yields ChildrenIterator, and every other value
        // yields ReverseIterator.
        switch (kind) {
            case 0:
                return new SingletonIterator(this.source);
            case 1:
                return new ChildrenIterator(this);
            default:
                return new ReverseIterator(this);
        }
    }
}

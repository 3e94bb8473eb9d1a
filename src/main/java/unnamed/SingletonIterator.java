/*
 * Yields one value, possibly null, exactly once: hasNext stays true until next sets consumed, and
 * any later next throws NoSuchElementException.
 */
package unnamed;

import com.google.common.collect.UnmodifiableIterator;

import java.util.NoSuchElementException;

/**
 * An {@code Iterator} containing a single element.
 */
public final class SingletonIterator extends UnmodifiableIterator {
    public final Object value;
    public boolean consumed;

    /**
     * Constructs an iterator with the single element {@code v}.
     */
    public SingletonIterator(Object v) {
        // consumed starts false, so the value is available at once.
        value = v;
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
        return value;
    }

}

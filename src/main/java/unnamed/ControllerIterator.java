/*
 * Index-based iterator over a ControllerMap: kind 0 yields keys, kind 1 values. remove drops the
 * entry last returned.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ControllerIterator implements Iterator {
    public final ControllerMap map;
    public final byte kind;
    /**
     * Position of the next entry to return; remove steps it back so the entry that slid into the
     * removed slot is not skipped.
     */
    public int index;
    /**
     * Set only by next and cleared by remove, so remove before any next, or twice in a row, throws
     * IllegalStateException.
     */
    public boolean canRemove;

    public ControllerIterator(ControllerMap map, byte kind) {
        this.map = map;
        this.kind = kind;
    }

    @Override
    public boolean hasNext() {
        return index < map.size();
    }

    @Override
    public Object next() {
        if (!hasNext()) throw new NoSuchElementException();
        Object result = kind == 0 ? map.keyAt(index) : map.valueAt(index);
        index++;
        canRemove = true;
        return result;
    }

    @Override
    public void remove() {
        if (!canRemove) throw new IllegalStateException();
        // Example: size 3, next returns entry 0 and index becomes 1; remove drops entry 0 and
        // index goes back to 0, where the former entry 1 now sits.
        index--;
        map.removeAt(index);
        canRemove = false;
    }
}

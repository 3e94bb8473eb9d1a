/*
 * Presents the values of a ControllerMap as a Collection backed by the map itself. Lookups, size,
 * iteration and removals all go to the map by index, so a change made through one shows in the
 * other. Adding is refused.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

public final class MapValuesView implements Collection {
    public final ControllerMap map;

    public MapValuesView(final ControllerMap map) {
        this.map = map;
    }

    @Override
    public final boolean add(final Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(final Collection elements) {
        throw new UnsupportedOperationException();
    }

    /**
     * Clears the whole backing map, keys included.
     */
    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(final Object o) {
        // Membership is decided by indexOfValue; a negative index means absent.
        return this.map.indexOfValue(o) >= 0;
    }

    @Override
    public final boolean containsAll(final Collection collection) {
        // An empty argument collection gives true.
        for (final Object item : collection) {
            if (!contains(item)) return false;
        }
        return true;
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new ControllerIterator(this.map, (byte) 1);
    }

    @Override
    public final boolean remove(final Object value) {
        final ControllerMap map = this.map;
        // Only one entry is removed per call, even if the same value sits under several keys.
        final int index = map.indexOfValue(value);
        if (index >= 0) {
            map.removeAt(index);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean removeAll(final Collection c) {
        final ControllerMap map = this.map;
        int i = 0;
        {
            int n = map.size();
            boolean changed = false;
            while (i < n) {
                // After removeAt, both i and n step back by one, so the same index is checked
                // again and the bound shrinks with the map. Example: values a, b, c with c holding
                // a and b. Index 0 drops a, index 0 drops b, then c at index 0 is kept and the
                // loop ends.
                if (c.contains(map.valueAt(i))) {
                    map.removeAt(i);
                    i--;
                    n--;
                    changed = true;
                }
                i++;
            }
            return changed;
        }
    }

    @Override
    public final boolean retainAll(final Collection c) {
        final ControllerMap map = this.map;
        int i = 0;
        {
            int n = map.size();
            boolean changed = false;
            while (i < n) {
                // Same index stepping as removeAll, with the test inverted so values not in c are
                // dropped.
                if (!c.contains(map.valueAt(i))) {
                    map.removeAt(i);
                    i--;
                    n--;
                    changed = true;
                }
                i++;
            }
            return changed;
        }
    }

    @Override
    public final int size() {
        return this.map.size();
    }

    @Override
    public final Object[] toArray(final Object[] array) {
        final ControllerMap map = this.map;
        final int size = map.size();
        // A too-short array is replaced by a new one of the same component type. A longer one gets
        // null right after the last value, as the Collection contract asks.
        final Object[] result = (array.length < size) ?
            (Object[]) Array.newInstance(array.getClass().getComponentType(), size) :
            array;
        for (int i = 0; i < size; i++) {
            result[i] = map.valueAt(i);
        }
        if (result.length > size) {
            result[size] = null;
        }
        return result;
    }

    @Override
    public final Object[] toArray() {
        final ControllerMap map = this.map;
        final int size = map.size();
        final Object[] array = new Object[size];
        for (int i = 0; i < size; i++) {
            array[i] = map.valueAt(i);
        }
        return array;
    }
}

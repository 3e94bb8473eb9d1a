/*
 * ArrayMap of controllers that also finds the index of a value, so its values can be viewed and
 * removed by index.
 */
package unnamed;

import androidx.collection.ArrayMap;

public class ControllerMap extends ArrayMap {
    /** Index of the first entry whose value equals value (null matches null), or -1. */
    public int indexOfValue(Object value) {
        int n = size();
        for (int i = 0; i < n; i++) {
            Object v = valueAt(i);
            if (value == null ? v == null : value.equals(v)) {
                return i;
            }
        }
        return -1;
    }
}

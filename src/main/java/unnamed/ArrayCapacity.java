/*
 * Growth rule for builder arrays: grow by half plus one, at least to the needed size, capped at
 * Integer.MAX_VALUE.
 */
package unnamed;

public final class ArrayCapacity {
    public static int grownCapacity(int oldCapacity, int minCapacity) {
        if (minCapacity < 0) throw new IllegalArgumentException("cannot store more than MAX_VALUE elements");
        if (minCapacity <= oldCapacity) return oldCapacity;
        int newCapacity = oldCapacity + (oldCapacity >> 1) + 1;
        if (newCapacity < minCapacity) newCapacity = Integer.highestOneBit(minCapacity - 1) << 1;
        if (newCapacity < 0) newCapacity = Integer.MAX_VALUE;
        return newCapacity;
    }
}

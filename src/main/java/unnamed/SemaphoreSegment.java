/*
 * One segment of a semaphore's waiter queue: its id, the previous segment and the count of
 * pointers still referring to it.
 */
package unnamed;

public final class SemaphoreSegment {
    public final long id;
    public SemaphoreSegment prev;
    public int pointers;
    public final Object[] acquirers = new Object[SemaphoreSupport.segmentSize];

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        this.id = id;
        this.prev = prev;
        this.pointers = pointers;
    }
}

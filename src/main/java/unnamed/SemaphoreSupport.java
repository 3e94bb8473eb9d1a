/*
 * Semaphore settings: value is the number of waiter slots per segment, read from the
 * kotlinx.coroutines.semaphore.segmentSize system property (16 by default).
 */
package unnamed;

public final class SemaphoreSupport {
    public static final int value = Integer.getInteger("kotlinx.coroutines.semaphore.segmentSize", 16);
}

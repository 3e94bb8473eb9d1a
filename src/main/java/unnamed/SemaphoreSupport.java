/*
 * Semaphore settings: segmentSize is the number of waiter slots per segment, read from the
 * kotlinx.coroutines.semaphore.segmentSize system property (16 by default).
 */
package unnamed;

public final class SemaphoreSupport {
    public static final int segmentSize = Integer.getInteger("kotlinx.coroutines.semaphore.segmentSize", 16);
}

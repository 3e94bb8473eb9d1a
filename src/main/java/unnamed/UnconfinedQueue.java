/*
 * Queue of dispatched tasks waiting to run on a thread's unconfined event loop.
 */
package unnamed;

import java.util.ArrayDeque;

public final class UnconfinedQueue extends ArrayDeque<DispatchedTask> {
}

/*
 * Completer side of a callback-built future: future is the resolvable future it completes.
 */
package unnamed;

import androidx.concurrent.futures.ResolvableFuture;

public final class FutureCompleter {
    public final ResolvableFuture future = ResolvableFuture.create();
}

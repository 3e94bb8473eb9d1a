/*
 * Future that completes only after the child jobs chained in its FallbackEntry have finished. It
 * waits for one child at a time: tryFallback puts a FallbackFailureTask on the child's completion,
 * which then goes on with the next child (claimFallbackKey) and, when none is left, completes the
 * future with fallbackFuture(entry, value). A Throwable result fails the future.
 */
package unnamed;

import com.google.common.util.concurrent.AbstractFuture;

import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.NonDisposableHandle;

public class ChainedFuture extends AbstractFuture<Object> {

    // The first child job after key in its chain, passing over markers; null when none follows.
    public static FallbackKey claimFallbackKey(FallbackKey key) {
        for (FallbackKey node = key.next; node != null; node = node.next) {
            if (node.child != null) return node;
        }
        return null;
    }

    // Waits for the child at key, or for the next one still running if it is already done; false
    // when no running child is left.
    public final boolean tryFallback(FallbackEntry entry, FallbackKey key, Object value) {
        for (FallbackKey node = key; node != null; node = claimFallbackKey(node)) {
            DisposableHandle handle = AppUtils2.invokeOnCompletion(node.child, false, new FallbackFailureTask(this, entry, node, value));
            if (handle != NonDisposableHandle.INSTANCE) return true;
        }
        return false;
    }

    // The result to complete with once all children of entry are done: the proposed value.
    public Object fallbackFuture(FallbackEntry entry, Object value) {
        return value;
    }

    public void complete(Object result) {
        if (result instanceof Throwable) setException((Throwable) result);
        else set(result);
    }
}

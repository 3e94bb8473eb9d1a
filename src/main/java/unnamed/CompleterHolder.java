/*
 * Finalizer fallback for a pending future. On collection, a completer whose future is not done
 * fails it with a FutureFailure that names the tag. If completed was never set, the held future is
 * set to null so it does not stay pending.
 */
package unnamed;

import androidx.concurrent.futures.ResolvableFuture;

import java.io.Serializable;

public final class CompleterHolder {
    public ResolvableFuture future;

    public FutureCompleter completer;

    public boolean completed;

    public Serializable tag;

    @Override
    public final void finalize() {
        FutureCompleter completer = this.completer;
        if (completer != null && !completer.future.isDone()) {
            completer.future.setException(new FutureFailure("The completer object was garbage collected - this future would otherwise never complete. The tag was: " + this.tag, (byte) 2));
        }
        if (!this.completed) {
            ResolvableFuture pending = this.future;
            if (pending != null) {
                pending.set(null);
            }
        }
    }
}

/*
 * On failure, tries to hand value to target through a fallback key claimed from fallbackKey. If no
 * key is claimed or tryFallback refuses, it sets a failure on the entry's handlers and claims
 * again. If that attempt also fails, it completes target with fallbackFuture(entry, value).
 */
package unnamed;

public final class FallbackFailureTask extends FutureFallbackBase {
    public final FallbackEntry entry;
    public final ChainedFuture target;
    public final FallbackKey fallbackKey;
    public final Object value;

    public FallbackFailureTask(final ChainedFuture target, final FallbackEntry entry, final FallbackKey fallbackKey, final Object value) {
        this.target = target;
        this.entry = entry;
        this.fallbackKey = fallbackKey;
        this.value = value;
    }

    @Override
    public boolean handlesCancel() {
        return false;
    }

    @Override
    public void onFailure(Throwable cause) {
        FallbackKey key = this.fallbackKey;
        FallbackKey claimed = ChainedFuture.claimFallbackKey(key);
        ChainedFuture future = this.target;
        FallbackEntry entry = this.entry;
        Object value = this.value;
        // tryFallback runs only when a key was claimed; a null claim goes straight to the failure
        // path.
        if (!(claimed != null && future.tryFallback(entry, claimed, value))) {
            entry.handlers.setFailure(new ListClosed(2), 2);
            // Try once more from the original key before giving up.
            FallbackKey retry = ChainedFuture.claimFallbackKey(key);
            if (!(retry != null && future.tryFallback(entry, retry, value)))
                future.complete(future.fallbackFuture(entry, value));
        }
    }
}

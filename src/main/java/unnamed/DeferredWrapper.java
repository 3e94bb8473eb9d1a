/*
 * Holds a DeferredSource; TaskRunner's kind 1 job returns one of these.
 */
package unnamed;

public final class DeferredWrapper {
    public final DeferredSource source;

    public DeferredWrapper(DeferredSource source) {
        this.source = source;
    }
}

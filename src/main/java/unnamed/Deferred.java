/*
 * An activity's back-press dispatcher as BackCallbackObserver sees it: lazyHolder yields the Holder
 * of its back inputs, made on first use.
 */
package unnamed;

import kotlin.Lazy;

public final class Deferred {
    public final Lazy lazyHolder;

    public Deferred(Lazy lazyHolder) {
        this.lazyHolder = lazyHolder;
    }
}

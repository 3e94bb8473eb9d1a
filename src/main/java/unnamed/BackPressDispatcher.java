/*
 * An activity's back-press dispatcher as BackCallbackObserver sees it: lazyHolder yields the Holder
 * of its back inputs, made on first use.
 */
package unnamed;

import kotlin.Lazy;

public final class BackPressDispatcher {
    public final Lazy lazyHolder;

    public BackPressDispatcher(Lazy lazyHolder) {
        this.lazyHolder = lazyHolder;
    }
}

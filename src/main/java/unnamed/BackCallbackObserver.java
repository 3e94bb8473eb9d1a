/*
 * Registers back-navigation callbacks with the owner's OnBackInvokedDispatcher once the lifecycle
 * reports ON_CREATE.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

public final class BackCallbackObserver implements StateListener
{
    public final Deferred callbackHolder;
    public final LifecycleOwner owner;

    public BackCallbackObserver(final Deferred callbackHolder, final LifecycleOwner owner) {
        this.callbackHolder = callbackHolder;
        this.owner = owner;
    }

    /**
     * Only ON_CREATE registers anything. Both callbacks use the same dispatcher and go into the
     * callbacks of the holder's value, fetched on each call.
     */
    @Override
    public final void onStateChanged(final Event event, final Request request) {
        final ColorScheme holder = this.callbackHolder.lazyHolder;
        if (request == Request.ON_CREATE) {
            final OnBackInvokedDispatcher onBackInvokedDispatcher = this.owner.getOnBackInvokedDispatcher();
            ((Holder)holder.getValue()).callbacks.register(new Callback(onBackInvokedDispatcher, 0), 1);
            ((Holder)holder.getValue()).callbacks.register(new Callback(onBackInvokedDispatcher, 1000000), 0);
        }
    }
}

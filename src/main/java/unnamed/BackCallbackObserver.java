/*
 * Registers back-navigation callbacks with the owner's OnBackInvokedDispatcher once the lifecycle
 * reports ON_CREATE.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import kotlin.Lazy;

import android.window.OnBackInvokedDispatcher;

public final class BackCallbackObserver implements LifecycleEventObserver
{
    public final BackPressDispatcher callbackHolder;
    public final ComponentActivity owner;

    public BackCallbackObserver(final BackPressDispatcher callbackHolder, final ComponentActivity owner) {
        this.callbackHolder = callbackHolder;
        this.owner = owner;
    }

    /**
     * Only ON_CREATE registers anything. Both callbacks use the same dispatcher and go into the
     * callbacks of the holder's value, fetched on each call.
     */
    @Override
    public final void onStateChanged(final LifecycleOwner event, final Lifecycle.Event request) {
        final Lazy holder = this.callbackHolder.lazyHolder;
        if (request == Lifecycle.Event.ON_CREATE) {
            final OnBackInvokedDispatcher onBackInvokedDispatcher = this.owner.getOnBackInvokedDispatcher();
            ((Holder)holder.getValue()).callbacks.register(new BackInvokedInput(onBackInvokedDispatcher, 0), 1);
            ((Holder)holder.getValue()).callbacks.register(new BackInvokedInput(onBackInvokedDispatcher, 1000000), 0);
        }
    }
}

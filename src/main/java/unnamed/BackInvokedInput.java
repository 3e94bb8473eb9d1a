/*
 * A platform OnBackInvokedDispatcher and the priority (0 default, 1000000 overlay) at which a
 * Holder's back handler is registered with it.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

public final class BackInvokedInput {
    public final OnBackInvokedDispatcher dispatcher;
    public final int priority;

    public BackInvokedInput(OnBackInvokedDispatcher dispatcher, int priority) {
        this.dispatcher = dispatcher;
        this.priority = priority;
    }

    public final void attach(Runnable onBack) {
        dispatcher.registerOnBackInvokedCallback(priority, onBack::run);
    }
}

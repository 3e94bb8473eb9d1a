/*
 * Back inputs of a BackPressDispatcher. callbacks.register keeps each input under its order (0 overlay,
 * 1 default) and hooks it to its platform dispatcher, where a back gesture runs onBack.
 */
package unnamed;

import java.util.ArrayList;

public final class Holder {
    public final Runnable onBack;
    public final Inputs callbacks = new Inputs();

    public Holder(Runnable onBack) {
        this.onBack = onBack;
    }

    public final class Inputs {
        public final ArrayList[] byOrder = {new ArrayList(), new ArrayList()};

        public final void register(BackInvokedInput input, int order) {
            byOrder[order].add(input);
            input.attach(onBack);
        }
    }
}

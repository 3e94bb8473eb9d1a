/*
 * Receives the outcome of a quick-settings tile add request and answers the waiting bridge call
 * with "added", "already_added", "not_added" or, for any error code, "failed".
 */
package unnamed;

import java.util.function.Consumer;

import kotlin.jvm.functions.Function1;

public final class TileRequestCallback implements Consumer<Integer> {
    public final Function1 receiver;

    public TileRequestCallback(Function1 receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void accept(Integer result) {
        // StatusBarManager codes: 2 added, 1 already added, 0 not added, 1000 and up errors.
        switch (result.intValue()) {
            case 2:
                receiver.invoke("added");
                return;
            case 1:
                receiver.invoke("already_added");
                return;
            case 0:
                receiver.invoke("not_added");
                return;
            default:
                receiver.invoke("failed");
        }
    }
}

/*
 * Receives the outcome of a quick-settings tile add request and answers the waiting bridge call
 * with "added", "already_added", "not_added" or, for any error code, "failed".
 */
package unnamed;

import android.app.StatusBarManager;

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
            case StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ADDED:
                receiver.invoke("added");
                return;
            case StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ALREADY_ADDED:
                receiver.invoke("already_added");
                return;
            case StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_NOT_ADDED:
                receiver.invoke("not_added");
                return;
            default:
                receiver.invoke("failed");
        }
    }
}

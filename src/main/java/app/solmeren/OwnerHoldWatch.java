/*
 * Singleton that hands hold changes to HoldState: changed posts the value to HoldState.handler,
 * while postChange saves it directly on the calling thread.
 */
package app.solmeren;

import unnamed.HoldState;
import unnamed.BridgeTask;

public final class OwnerHoldWatch {

    public static final OwnerHoldWatch INSTANCE = new OwnerHoldWatch();

    private OwnerHoldWatch() {
    }

    private static final void saveChangedHold(String hold) {
        HoldState.saveHold(hold);
    }

    public static void postChange(String hold) {
        saveChangedHold(hold);
    }

    public final void changed(final String hold) {
        HoldState.handler.post(new BridgeTask(hold, (byte) 1));
    }
}

/*
 * Legacy controller on top of the platform MediaController: callbacks connected to the session
 * binder with their stubs, and callbacks waiting until the binder is known.
 */
package unnamed;

import android.media.session.MediaController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class PlatformController {
    public final Object lock = new Object();
    public final MediaController mediaController;
    public final AtomicReference<SessionBinder> binderProvider = new AtomicReference<>();
    public final HashMap<NodeCallback, SessionCallbackStub> callbackMap = new HashMap<>();
    public final ArrayList<NodeCallback> pendingCallbacks = new ArrayList<>();

    public PlatformController(MediaController mediaController) {
        this.mediaController = mediaController;
    }
}

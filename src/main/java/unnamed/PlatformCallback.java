/*
 * Platform media controller callback that forwards to its NodeCallback.
 */
package unnamed;

import android.media.session.MediaController;

public final class PlatformCallback extends MediaController.Callback {
    public final NodeCallback owner;

    public PlatformCallback(NodeCallback owner) {
        this.owner = owner;
    }
}

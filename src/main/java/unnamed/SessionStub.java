/*
 * Binder a MediaSessionController hands out next to its platform session token, so that
 * controllers can reach the controller it was made for.
 */
package unnamed;

import android.os.Binder;

public final class SessionStub extends Binder {
    public final MediaSessionController controller;

    public SessionStub(MediaSessionController controller) {
        this.controller = controller;
    }
}

/*
 * The session core a connected-controller list belongs to: its application thread handler, its
 * player, its callback and whether it was released.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class SessionHost {
    /** Largest artwork side in pixels the media session hands on. */
    public static final java.util.concurrent.atomic.AtomicReference<Integer> maxBitmapSize = new java.util.concurrent.atomic.AtomicReference<>(1024);
    public Handler applicationHandler = new Handler(Looper.getMainLooper());
    public PlayerWrapper playerWrapper = new PlayerWrapper();
    public SessionCallback callback;
    public boolean isMediaNotificationControllerConnected;
    public boolean released;

    public Host core;
    public PlayerState player;
    public PlayerListener playerListener;
    public PlayerSnapshot sessionState;
    public AbstractImmutableList commands;
    public ConnectedController currentController;

    public boolean isReleased() {
        return this.released;
    }

    /** Fails when called off the application thread. */
    public void ensureApplicationThread() {
        Preconditions.checkState(Looper.myLooper() == this.applicationHandler.getLooper());
    }

    public ConnectedController resolveController(CallerInfo caller) {
        return null;
    }

    /** Called on the application thread after a controller was removed. */
    public void onControllerDisconnected(ConnectedController controllerInfo) {
    }

    /** Takes the state the player reports for the session. */
    public void applyState(PlayerSnapshot state) {
        this.sessionState = state;
    }

    /** Hands work to the connected controllers. */
    public void submit(CommandTask task) {
    }

    /** The controller whose call is being handled, or null. */
    public ConnectedController getControllerInfo() {
        return this.currentController;
    }

    /** False when the intent is not a media button the session handles. */
    public boolean handleMediaButton(ConnectedController controllerInfo, Intent intent) {
        return false;
    }

    public static boolean isSystemUiController(ConnectedController controllerInfo) {
        return false;
    }

    /** The binder side that holds the connected media controllers. */
    public MediaSessionStub sessionStub;

    /** True while the controller is connected to the session or to its legacy side. */
    public boolean isConnected(ConnectedController controllerInfo) {
        return (this.sessionStub != null && this.sessionStub.dispatcher.isConnected(controllerInfo))
                || (this.core != null && this.core.connectedControllers.isConnected(controllerInfo));
    }

    /** Runs before the player is read for a request: it must be on the application thread. */
    public void prepareSession() {
        ensureApplicationThread();
    }

    /**
     * The items a controller set, with the start index and position, as the session will play
     * them: taken as given.
     */
    public com.google.common.util.concurrent.ListenableFuture dispatchCommand(ConnectedController controllerInfo, java.util.List items, int startIndex, long startPositionMs) {
        return com.google.common.util.concurrent.Futures.immediateFuture(
                new androidx.media3.session.MediaSession.MediaItemsWithStartPosition(items, startIndex, startPositionMs));
    }
}

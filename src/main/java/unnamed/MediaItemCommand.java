/*
 * Carries a binder holding media item bundles, plus a start index and position. handleCommand
 * reads and parses the bundles into items and asks the host to dispatch them. sendResult casts the
 * same binder to MediaSessionStub to resolve the item index as the player counts it, and has the
 * player state's owner seek there.
 */
package unnamed;

import android.os.IBinder;

import androidx.media3.common.Player;
import androidx.media3.common.util.Log;

import com.google.common.collect.ImmutableList;

public final class MediaItemCommand implements CommandHandler, MethodHandler {
    public final int itemIndex;
    public final long positionMs;
    public final IBinder binder;

    public MediaItemCommand(IBinder binder, int itemIndex, long positionMs) {
        this.binder = binder;
        this.itemIndex = itemIndex;
        this.positionMs = positionMs;
    }

    @Override
    public void sendResult(PlayerState playerState, ConnectedController controllerInfo) {
        MediaSessionStub stub = (MediaSessionStub) this.binder;
        int index = stub.resolveItemIndex(controllerInfo, playerState, this.itemIndex);
        playerState.verifyApplicationThread();
        playerState.owner.seekTo(index, this.positionMs, Player.COMMAND_SEEK_TO_MEDIA_ITEM, false);
    }

    @Override
    public Object handleCommand(SessionHost host, ConnectedController controllerInfo, int unused) {
        IBinder rawBinder = this.binder;
        ImmutableList mediaItems;
        try {
            BundleParser parser = new BundleParser(controllerInfo, (byte) 2);
            mediaItems = AppUtils.mapBundlesToArray(parser, BundleListBinder.readBundles(rawBinder));
        } catch (RuntimeException e) {
            Log.w("MediaSessionStub", "Ignoring malformed Bundle for MediaItem", e);
            // A malformed bundle ends the command: the error is logged and returned wrapped rather
            // than thrown.
            return AppUtils2.wrapException(e);
        }

        int finalIndex = this.itemIndex;
        // An index of -1 means the player's current item is used; prepareSession runs before the
        // player is read.
        if (finalIndex == -1) {
            host.prepareSession();
            finalIndex = host.player.getCurrentIndex();
        }

        long finalPosition = this.positionMs;
        // The position is also replaced when the index, not the position, is -1, so both follow
        // the player together; for example index -1 with position 5000 ignores the 5000.
        if (this.itemIndex == -1) {
            host.prepareSession();
            finalPosition = host.player.getCurrentPosition();
        }

        return host.dispatchCommand(controllerInfo, mediaItems, finalIndex, finalPosition);
    }
}

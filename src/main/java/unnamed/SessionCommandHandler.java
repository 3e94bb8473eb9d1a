/*
 * Carries a kind byte, a sequence number and a payload, and runs one of several session actions
 * with them. As a session command, kinds 0 and 1 replace the list items or own items and rebuild
 * the merged and display lists, while other kinds connect the player. Each checks it runs on the
 * holder's handler thread and reports through an ActionRunnable tagged with the sequence. It also
 * turns a finished library future into a browser result, and passes a media item to a listener.
 */
package unnamed;

import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Log;
import androidx.media3.session.LibraryResult;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionError;
import androidx.media3.session.SessionResult;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class SessionCommandHandler implements SessionCommandListener, ResultConsumer, FutureHandler {
    public final byte kind;
    public final int sequence;
    public final Object payload;

    @Override
    public final void onSessionCommand(MediaSessionImpl session) {
        switch (this.kind) {
            case 0: {
                int seq = this.sequence;
                boolean onHandlerThread = false;
                List list = (List) this.payload;
                // An inactive session is left untouched and nothing is reported.
                if (!session.isActive()) {
                    return;
                }
                // The previous lists are kept so the rebuilt ones can be compared.
                ImmutableList previousMerged = session.mergedItems;
                ImmutableList previousDisplay = session.displayItems;
                session.listItems = AbstractImmutableList.copyOf(list);
                // The merged list is built from the own items plus the new list, using the sort,
                // shuffle and repeat settings. The display list is then derived from it.
                session.mergedItems = MediaSessionImpl.buildMergedItems(session.ownItems, list, session.sortOrder, session.shuffleSeed, session.repeatMode);
                session.displayItems = MediaSessionImpl.buildDisplayItems(session.mergedItems, list, session.repeatMode, session.sortOrder, session.shuffleSeed, session.currentQueueVersion());
                boolean mergedUnchanged = session.mergedItems.equals(previousMerged);
                session.displayItems.equals(previousDisplay);
                SessionHolder sessionHolder = session.holder;
                sessionHolder.getClass();
                // This must run on the looper of the holder's handler, or checkState fails.
                if (Looper.myLooper() == sessionHolder.handler.getLooper()) {
                    onHandlerThread = true;
                }
                Preconditions.checkState(onHandlerThread);
                MediaControllerListener listener = sessionHolder.listener;
                listener.getClass();
                // The reply is a future wrapping a CommandResult with code -6.
                ListenableFuture reply = AppUtils2.wrapValue(new SessionResult(-6));
                // The player is notified only when the merged list differs from before.
                if (!mergedUnchanged) {
                    listener.notifyChanged();
                }
                // The ActionRunnable is registered with a direct executor and receives the
                // session, the future and the sequence.
                reply.addListener(new ActionRunnable(session, reply, seq), MoreExecutors.directExecutor());
                return;
            }
            case 1: {
                int seq = this.sequence;
                boolean onHandlerThread = false;
                AbstractImmutableList items = (AbstractImmutableList) this.payload;
                if (!session.isActive()) {
                    return;
                }
                ImmutableList previousMerged = session.mergedItems;
                ImmutableList previousDisplay = session.displayItems;
                // Same steps as kind 0, except the payload replaces the own items and the stored
                // list items are merged in.
                session.ownItems = AbstractImmutableList.copyOf(items);
                session.mergedItems = MediaSessionImpl.buildMergedItems(items, session.listItems, session.sortOrder, session.shuffleSeed, session.repeatMode);
                session.displayItems = MediaSessionImpl.buildDisplayItems(session.mergedItems, session.listItems, session.repeatMode, session.sortOrder, session.shuffleSeed, session.currentQueueVersion());
                boolean mergedUnchanged = session.mergedItems.equals(previousMerged);
                session.displayItems.equals(previousDisplay);
                SessionHolder sessionHolder = session.holder;
                sessionHolder.getClass();
                if (Looper.myLooper() == sessionHolder.handler.getLooper()) {
                    onHandlerThread = true;
                }
                Preconditions.checkState(onHandlerThread);
                MediaControllerListener listener = sessionHolder.listener;
                listener.getClass();
                ListenableFuture reply = AppUtils2.wrapValue(new SessionResult(-6));
                if (!mergedUnchanged) {
                    listener.notifyChanged();
                }
                reply.addListener(new ActionRunnable(session, reply, seq), MoreExecutors.directExecutor());
                return;
            }
            default: {
                int seq = this.sequence;
                SessionCommand command = (SessionCommand) this.payload;
                SessionHolder sessionHolder = session.holder;
                if (!session.isActive()) {
                    return;
                }
                sessionHolder.getClass();
                boolean onHandlerThread = false;
                if (Looper.myLooper() == sessionHolder.handler.getLooper()) {
                    onHandlerThread = true;
                }
                Preconditions.checkState(onHandlerThread);
                // Connecting returns a future that is reported the same way as the list updates.
                ListenableFuture connect = sessionHolder.listener.onCustomCommand(command);
                connect.addListener(new ActionRunnable(session, connect, seq), MoreExecutors.directExecutor());
                return;
            }
        }
    }

    public SessionCommandHandler(int seq, ImmutableList items, byte kind) {
        this.kind = kind;
        this.sequence = seq;
        this.payload = items;
    }

    public SessionCommandHandler(Object payload, int seq, byte kind) {
        this.kind = kind;
        this.payload = payload;
        this.sequence = seq;
    }

    /**
     * The kind is fixed at 2, so onSessionCommand takes the connect branch.
     */
    public SessionCommandHandler(int seq, SessionCommand command, Bundle bundle) {
        this.kind = (byte) 2;
        this.sequence = seq;
        this.payload = command;
    }

    @Override
    public final void accept(Object obj) {
        // Here the payload is the controller and the argument is the finished future.
        ConnectedController controller = (ConnectedController) this.payload;
        int seq = this.sequence;
        Future future = (Future) obj;
        LibraryResult result;
        try {
            result = (LibraryResult) future.get();
            Preconditions.checkNotNull("LibraryResult must not be null", result);
        } catch (CancellationException e) {
            Log.e("MediaSessionStub", "Library operation cancelled", e);
            SessionError error = new SessionError(1, "no error message provided", Bundle.EMPTY);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            int code = error.code;
            result = LibraryResult.ofError(error);
        } catch (ExecutionException | InterruptedException e) {
            Log.e("MediaSessionStub", "Library operation failed", e);
            SessionError error = new SessionError(-1, "no error message provided", Bundle.EMPTY);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            int code = error.code;
            result = LibraryResult.ofError(error);
        }
        try {
            BrowserCallback callback = controller.callback;
            callback.getClass();
            callback.sendResult(seq, result);
        } catch (RemoteException e) {
            Log.e("MediaSessionStub", "Failed to send result to browser " + controller, e);
        }
    }

    @Override
    public final void invoke(Object obj) {
        ControllerListener listener = (ControllerListener) obj;
        switch (this.kind) {
            // Kind 4 expects a holder and passes its item, while any other kind casts the payload
            // straight to a media item.
            case 4:
                listener.onItemChanged(((MediaItemHolder) this.payload).item, this.sequence);
                return;
            default:
                listener.onMediaItem((MediaItem) this.payload, this.sequence);
                return;
        }
    }
}

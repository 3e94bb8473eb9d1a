/*
 * Gathers requests to push the session's playback state to connected controllers into one queued
 * message, which is handled on the given looper. scheduleUpdate narrows two pending flags and
 * queues message 1 if none is waiting. handleMessage refreshes the owner's playback state from its
 * player wrapper, lets the player adjust it, and sends it to each registered controller with a
 * sequence number. Each ControllerRecord keeps the timeline and tracks last sent, so later sends
 * can mark the parts that have not changed.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import androidx.collection.ArrayMap;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Log;

import java.util.List;

public final class UpdateHandler extends Handler {
    public final SessionHost owner;
    /**
     * Both flags start true and are ANDed with each request, so one false request before the
     * message runs turns off unchanged-marking for that part in the whole batch.
     */
    public boolean pendingPosition;
    public boolean pendingMetadata;

    public UpdateHandler(SessionHost sessionHost, Looper looper) {
        super(looper);
        this.owner = sessionHost;
        this.pendingPosition = true;
        this.pendingMetadata = true;
    }

    public final void scheduleUpdate(boolean position, boolean metadata) {
        this.pendingPosition = this.pendingPosition && position;
        this.pendingMetadata = this.pendingMetadata && metadata;
        // Calls made while message 1 is queued add no second message. For example,
        // scheduleUpdate(true, false) followed by scheduleUpdate(true, true) leaves
        // pendingPosition true, pendingMetadata false and one queued message.
        if (hasMessages(1)) {
            return;
        }
        sendEmptyMessage(1);
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        MediaSessionStub sessionStub = this.owner.sessionStub;
        if (message.what != 1) {
            // This handler only ever sends message 1, so any other code is rejected.
            throw new IllegalStateException("Invalid message what=" + message.what);
        }
        PlayerSnapshot previousState = this.owner.sessionState;
        this.owner.ensureApplicationThread();
        Timeline timeline = this.owner.playerWrapper.getCurrentTimeline();
        this.owner.ensureApplicationThread();
        // The copy keeps the previous change reason but takes a fresh timeline and position info
        // from the player wrapper.
        PlayerSnapshot updatedState = previousState.copy(timeline, this.owner.playerWrapper.getPositionInfo(), this.owner.sessionState.changeReason);
        this.owner.sessionState = updatedState;
        // These values are copied here so that every controller in this pass uses the same pair of
        // flags.
        boolean positionPending = this.pendingPosition;
        boolean metadataPending = this.pendingMetadata;
        PlayerSnapshot finalState = sessionStub.updateState(updatedState);
        TaskDispatcher dispatcher = sessionStub.dispatcher;
        PlayerSnapshot dispatchedState = sessionStub.prepareState(finalState);
        Tracks tracks = dispatchedState.tracks;
        Timeline newTimeline = dispatchedState.timeline;
        List values = dispatcher.getControllers();
        ArrayMap records = (ArrayMap) dispatcher.holder;
        for (int i = 0; i < values.size(); i++) {
            ConnectedController controllerInfo = (ConnectedController) values.get(i);
            try {
                // Controllers that are no longer registered with the dispatcher are skipped.
                if (!dispatcher.isConnected(controllerInfo)) {
                    continue;
                }
                dispatcher.checkThread();
                ControllerRecord controllerRecord = (ControllerRecord) records.get(controllerInfo);
                Timeline lastTimeline = controllerRecord.timeline;
                dispatcher.checkThread();
                ControllerRecord tracksRecord = (ControllerRecord) records.get(controllerInfo);
                Tracks lastTracks = tracksRecord.tracks;
                // A part counts as unchanged only when its pending flag is true and it equals what
                // this controller last received. For example, with pendingPosition false, the
                // timeline is always treated as changed.
                boolean sameTimeline = positionPending && newTimeline.equals(lastTimeline);
                boolean sameTracks = metadataPending && tracks.equals(lastTracks);
                FutureSequencer sequencer = dispatcher.getSequencer(controllerInfo);
                int sequence;
                // A tracked controller takes its next sequence value, and an untracked but still
                // connected controller uses 0.
                if (sequencer != null) {
                    sequence = sequencer.nextValue();
                } else {
                    // An untracked controller that is no longer connected ends the dispatch.
                    if (!this.owner.isConnected(controllerInfo)) {
                        break;
                    }
                    sequence = 0;
                }
                dispatcher.checkThread();
                ControllerRecord commandsRecord = (ControllerRecord) records.get(controllerInfo);
                // If there is no record, null is passed into the merge as the record's session.
                Player.Commands recordCommands = commandsRecord != null ? commandsRecord.playerCommands : null;
                this.owner.ensureApplicationThread();
                Player.Commands availableCommands = intersect(recordCommands, this.owner.playerWrapper.getAvailableCommands());
                BrowserCallback callback = controllerInfo.callback;
                callback.onStateChanged(sequence, dispatchedState, availableCommands, sameTimeline, sameTracks);
                // The copy treated as current is stored back, so the next pass compares against
                // what this controller last saw.
                Timeline sentTimeline = sameTimeline ? lastTimeline : newTimeline;
                Tracks sentTracks = sameTracks ? lastTracks : tracks;
                dispatcher.checkThread();
                ControllerRecord storedRecord = (ControllerRecord) records.get(controllerInfo);
                if (storedRecord != null) {
                    storedRecord.timeline = sentTimeline;
                    storedRecord.tracks = sentTracks;
                }
            } catch (DeadObjectException e) {
                sessionStub.dispatcher.unregister(controllerInfo);
            } catch (RemoteException e) {
                Log.w("MediaSessionImpl", "Exception in " + controllerInfo, e);
            }
        }
        // Both flags go back to true, so the next batch again allows unchanged parts to be marked.
        this.pendingPosition = true;
        this.pendingMetadata = true;
    }

    /** The commands in both sets; a missing set leaves none. */
    private static Player.Commands intersect(Player.Commands first, Player.Commands second) {
        if (first == null || second == null) {
            return Player.Commands.EMPTY;
        }
        Player.Commands.Builder builder = new Player.Commands.Builder();
        for (int i = 0; i < first.size(); i++) {
            if (second.contains(first.get(i))) {
                builder.add(first.get(i));
            }
        }
        return builder.build();
    }
}

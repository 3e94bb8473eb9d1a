/*
 * Listener for a queued controller command that had not finished: once it completes, the
 * dispatcher's queue drain for that record is resumed on the session's application thread.
 */
package unnamed;

import androidx.media3.common.util.Util;

public final class RecordTask implements Runnable {
    public final TaskDispatcher dispatcher;
    public final SessionHost sessionHost;
    public final ControllerRecord record;
    public final byte kind;

    public RecordTask(TaskDispatcher dispatcher, SessionHost sessionHost, ControllerRecord record, byte kind) {
        this.dispatcher = dispatcher;
        this.sessionHost = sessionHost;
        this.record = record;
        this.kind = kind;
    }

    @Override
    public void run() {
        Util.postOrRun(this.sessionHost.applicationHandler, () -> this.dispatcher.processQueue(this.record));
    }
}

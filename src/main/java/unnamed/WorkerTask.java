/*
 * Body of the backend's helper threads, started once the backend is up; kind picks the job. Kind 7
 * hands OwnerHoldWatch to the host module so that hold changes reach HoldState, kind 1 hands
 * DeviceLinkWatch to it so device messages reach the page. Each call blocks for as long as the
 * backend keeps watching; a failure is logged and ends the thread.
 */
package unnamed;

import android.util.Log;

import app.solmeren.DeviceLinkWatch;
import app.solmeren.OwnerHoldWatch;

import com.chaquo.python.Python;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WorkerTask implements Function0 {
    public final byte kind;

    public WorkerTask(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        try {
            if (kind == 7) {
                Python.getInstance().getModule("solmeren.shell.android.host").callAttr("watch_owner_hold", OwnerHoldWatch.INSTANCE);
            } else {
                Python.getInstance().getModule("solmeren.shell.android.host").callAttr("watch_devices", DeviceLinkWatch.INSTANCE);
            }
        } catch (Throwable e) {
            Log.w("Solmeren", "backend watch " + kind + " ended", e);
        }
        return Unit.INSTANCE;
    }
}

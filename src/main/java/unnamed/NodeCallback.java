/*
 * Callback a legacy controller registers with its session: the handler it runs on, the platform
 * callback it wraps and the binder stub it was connected through, if any.
 */
package unnamed;

import android.os.Handler;

public class NodeCallback {
    public final PlatformCallback platformCallback = new PlatformCallback(this);
    public SessionCallbackStub stub;
    public Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Delivers event what with its argument on the callback's handler. */
    public void dispatch(int what, Object arg) {
        if (this.handler != null) {
            this.handler.obtainMessage(what, arg).sendToTarget();
        }
    }
}

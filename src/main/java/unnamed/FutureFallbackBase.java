/*
 * Completion handler node of a job. handlesCancel tells whether it wants to run already when the
 * job starts cancelling (getValue reports the same), and invoke passes the cause to onFailure.
 */
package unnamed;

import kotlinx.coroutines.JobNode;

public abstract class FutureFallbackBase extends JobNode {
    public abstract boolean handlesCancel();

    public abstract void onFailure(Throwable cause);

    public final boolean getValue() {
        return handlesCancel();
    }

    @Override
    public final void invoke(Throwable cause) {
        onFailure(cause);
    }
}

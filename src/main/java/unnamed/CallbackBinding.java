/*
 * A registered activity-result callback together with the contract that parses its results.
 */
package unnamed;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;

public final class CallbackBinding {
    public final ActivityResultCallback callback;
    public final ActivityResultContract contract;

    public CallbackBinding(ActivityResultCallback callback, ActivityResultContract contract) {
        this.callback = callback;
        this.contract = contract;
    }
}

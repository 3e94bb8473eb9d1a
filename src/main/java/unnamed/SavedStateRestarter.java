/*
 * Holds an owner, an action and several state values, and attach connects the instance to the
 * owner's lifecycle. attach must run while the owner's lifecycle is still INITIALIZED, and only
 * once per instance. It runs the action first and then registers a RestartObserver.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import kotlin.jvm.functions.Function0;

import java.io.Serializable;

public final class SavedStateRestarter {
    public Object owner;
    public Object action;

    public Cloneable cloneableState;
    public boolean attached;

    public boolean pending;

    public boolean enabled;
    public Object defaultValue;
    public Serializable serializedState;

    /**
     * Fills in the enabled flag and the shared default and empty state values, which the int
     * constructor leaves unset.
     */
    public SavedStateRestarter() {
        this.defaultValue = RestarterDefault.DEFAULT;
        this.enabled = true;
        this.serializedState = EmptyValues.EMPTY;
    }

    // Leaves every field at its default value.
    public SavedStateRestarter(int i) {
    }

    /**
     * owner must be a LifecycleOwner and action a Function0, or the casts throw ClassCastException.
     */
    public final void attach() {
        Lifecycle lifecycle = ((LifecycleOwner) this.owner).getLifecycle();
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            Checks.fail("Restarter must be created only during owner's initialization stage");
            return;
        }
        if (this.attached) {
            Checks.fail("SavedStateRegistry was already attached.");
            return;
        }
        ((Function0) this.action).invoke();
        lifecycle.addObserver(new RestartObserver(this, (byte) 2));
        // attached is set only after both the action and the observer registration have completed.
        this.attached = true;
    }
}

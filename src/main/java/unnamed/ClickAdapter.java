/*
 * Click listener for the sign-in screen's buttons: a click runs the wrapped Function0 and ignores
 * its result. Kind 1 marks a toolbar icon button, kind 2 an overlay button; both do the same.
 */
package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ClickAdapter implements View.OnClickListener {
    public final Function0 action;
    public final byte kind;

    public ClickAdapter(Function0 action, byte kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        this.action.invoke();
    }
}

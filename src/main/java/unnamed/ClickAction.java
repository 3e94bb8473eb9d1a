/*
 * Click listener that runs a Function0; MainActivity.showMessage uses it for the retry button.
 */
package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ClickAction implements View.OnClickListener {
    public final Function0 action;
    public final byte kind;

    public ClickAction(Function0 action, byte kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        this.action.invoke();
    }
}

/*
 * A notification action with extras, text inputs and a semantic action, as the room reply uses
 * it. It is an AndroidX NotificationCompat.Action, so the builder reads it like any other action.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.graphics.drawable.IconCompat;

public final class NotificationAction extends NotificationCompat.Action {
    private final Bundle extras;
    private final RemoteInputSpec[] inputs;
    private final int semanticAction;
    private final boolean allowGeneratedReplies;

    public NotificationAction(IconCompat icon, CharSequence title, PendingIntent intent, Bundle extras,
                              RemoteInputSpec[] inputs, int semanticAction, boolean allowGeneratedReplies) {
        super(icon, title, intent);
        this.extras = extras;
        this.inputs = inputs;
        this.semanticAction = semanticAction;
        this.allowGeneratedReplies = allowGeneratedReplies;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public RemoteInput[] getRemoteInputs() {
        if (inputs == null) return null;
        RemoteInput[] out = new RemoteInput[inputs.length];
        for (int i = 0; i < inputs.length; i++) out[i] = inputs[i].toCompat();
        return out;
    }

    @Override
    public int getSemanticAction() {
        return semanticAction;
    }

    @Override
    public boolean getAllowGeneratedReplies() {
        return allowGeneratedReplies;
    }
}

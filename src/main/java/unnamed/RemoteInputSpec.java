/*
 * The free-text input of the room reply action. Its result key is the one RoomReply reads the
 * typed text from; toCompat turns it into an AndroidX RemoteInput.
 */
package unnamed;

import android.os.Bundle;

import androidx.core.app.RemoteInput;

import java.util.Set;

public final class RemoteInputSpec {
    public static final String KEY = "solmeren-reply";

    public final CharSequence label;
    public final Bundle extras;
    public final Set<String> allowedDataTypes;

    public RemoteInputSpec(CharSequence label, Bundle extras, Set<String> allowedDataTypes) {
        this.label = label;
        this.extras = extras;
        this.allowedDataTypes = allowedDataTypes;
    }

    public final RemoteInput toCompat() {
        RemoteInput.Builder builder = new RemoteInput.Builder(KEY).setLabel(label).addExtras(extras);
        for (String type : allowedDataTypes) {
            builder.setAllowDataType(type, true);
        }
        return builder.build();
    }
}

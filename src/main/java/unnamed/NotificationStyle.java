/*
 * Base of a notification style: linked to its builder, it applies itself to the platform builder
 * and may add extras to the built notification.
 */
package unnamed;

import android.os.Bundle;

public abstract class NotificationStyle {
    public NotificationBuilder builder;

    public abstract void apply(BuilderCompat b);

    public void addCompatExtras(Bundle extras) {
    }
}

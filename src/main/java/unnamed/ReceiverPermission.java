/*
 * The signature permission that guards a receiver registered as not exported before API 33:
 * "<package>.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", which the manifest must declare and use.
 * obtain throws when the app does not hold it.
 */
package unnamed;

import android.content.Context;

import androidx.core.content.PermissionChecker;

public final class ReceiverPermission {
    public static String obtain(Context context) {
        String permission = context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
        if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
            throw new RuntimeException("Permission " + permission + " is required by your application to receive"
                    + " broadcasts, please add it to your manifest");
        }
        return permission;
    }
}

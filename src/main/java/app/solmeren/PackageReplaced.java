/*
 * Runs UpdateNotifier.handleUpdateStarted(false) when the system broadcasts that this app's
 * package was replaced; any other action does nothing.
 */
package app.solmeren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.UpdateNotifier;
import kotlin.jvm.internal.Intrinsics;

public final class PackageReplaced extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED")) {
            UpdateNotifier.handleUpdateStarted(false);
        }
    }
}

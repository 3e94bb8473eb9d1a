/*
 * Turns the installer's status extra into an outcome. Status -1 means user action is required, and
 * the wrapped confirmation intent is launched. Status 0 means success: UpdateInstaller.finish("",
 * true) runs, then UpdateNotifier.handleUpdateStarted(true). Any other status deletes
 * update-started.json from the files directory and reports finish(reason, false) with a short
 * reason name.
 */
package app.solmeren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

import unnamed.AppUtils2;
import unnamed.UpdateInstaller;
import unnamed.UpdateNotifier;

// Receives the result of the installer session's commit: either the system confirms
// the install itself, or it asks for the user's confirmation, whose activity is started.
public final class InstallResult extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String str;
        // A missing status defaults to 1, the installer's generic failure, which ends up as
        // "failed".
        int intExtra = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
        if (intExtra != -1) {
            if (intExtra != 0) {
                String str2 = "Solmeren";
                Log.w(str2, "update not installed: " + intExtra + " " + intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE"));
                // The update did not go through: its started marker is removed.
                try {
                    // Deleting a file that is not there only returns false; any exception is
                    // ignored so the result is still reported.
                    new File(AppUtils2.getApp().getFilesDir(), "update-started.json").delete();
                } catch (Throwable e) {
                }
                // Codes 5 (conflict) and 7 (incompatible) both map to "incompatible"; 1, 4 and any
                // unknown code map to "failed".
                switch (intExtra) {
                    case 2:
                        str = "blocked";
                        break;
                    case 3:
                        str = "cancelled";
                        break;
                    case 5:
                        str = "incompatible";
                        break;
                    case 6:
                        str = "storage";
                        break;
                    case 7:
                        str = "incompatible";
                        break;
                    default:
                        str = "failed";
                        break;
                }
                UpdateInstaller.finish(str, false);
                return;
            }
            UpdateInstaller.finish("", true);
            UpdateNotifier.handleUpdateStarted(true);
            return;
        }
        Intent intent2 = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
        // Without a confirmation intent the install cannot go on, so it ends with an empty reason
        // and false.
        if (intent2 == null) {
            UpdateInstaller.finish("", false);
            return;
        }
        // 268435456 is FLAG_ACTIVITY_NEW_TASK, which is required to start an activity from a
        // receiver's context.
        intent2.addFlags(268435456);
        try {
            context.startActivity(intent2);
        } catch (Exception e) {
            Log.w("Solmeren", "the install could not be confirmed", e);
            // If the confirmation screen cannot be opened, the update ends with the reason
            // "failed".
            UpdateInstaller.finish("failed", false);
        }
    }
}

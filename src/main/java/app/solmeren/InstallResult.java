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
        String reason;
        // A missing status defaults to 1, the installer's generic failure, which ends up as
        // "failed".
        int status = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
        if (status != -1) {
            if (status != 0) {
                Log.w("Solmeren", "update not installed: " + status + " " + intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE"));
                // The update did not go through: its started marker is removed.
                try {
                    // Deleting a file that is not there only returns false; any exception is
                    // ignored so the result is still reported.
                    new File(AppUtils2.getApp().getFilesDir(), "update-started.json").delete();
                } catch (Throwable e) {
                }
                // Codes 5 (conflict) and 7 (incompatible) both map to "incompatible"; 1, 4 and any
                // unknown code map to "failed".
                switch (status) {
                    case 2:
                        reason = "blocked";
                        break;
                    case 3:
                        reason = "cancelled";
                        break;
                    case 5:
                        reason = "incompatible";
                        break;
                    case 6:
                        reason = "storage";
                        break;
                    case 7:
                        reason = "incompatible";
                        break;
                    default:
                        reason = "failed";
                        break;
                }
                UpdateInstaller.finish(reason, false);
                return;
            }
            UpdateInstaller.finish("", true);
            UpdateNotifier.handleUpdateStarted(true);
            return;
        }
        Intent confirmation = intent.getParcelableExtra("android.intent.extra.INTENT");
        // Without a confirmation intent the install cannot go on, so it ends with an empty reason
        // and false.
        if (confirmation == null) {
            UpdateInstaller.finish("", false);
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context.
        confirmation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(confirmation);
        } catch (Exception e) {
            Log.w("Solmeren", "the install could not be confirmed", e);
            // If the confirmation screen cannot be opened, the update ends with the reason
            // "failed".
            UpdateInstaller.finish("failed", false);
        }
    }
}

/*
 * Checks and requests the platform permission to install packages, and reports the outcome of an
 * update install. canRequestInstall and getPermissionStatus turn the permission state, together
 * with lastError, into JSON. openInstallSettings sends the user to the settings page that
 * createSettingsIntent builds. A pending result callback is kept in the shared static callback and
 * used once by finish, while onInstallFailed reports failure to a callback it is given.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateInstaller {
    public static Pair installer;
    public static Function1<? super Boolean, Unit> callback;
    public static JsResultHandler listener;
    public static boolean installing;
    /**
     * Short reason code for the last failure, shared across threads and reported by
     * getPermissionStatus.
     */
    public static volatile String lastError = "";
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean canRequestInstall() {
        // Before API level 26 there is no per-app grant for unknown sources, so this check always
        // passes there.
        if (Build.VERSION.SDK_INT < 26) {
            return true;
        }
        return AppUtils2.getApp().getPackageManager().canRequestPackageInstalls();
    }

    public static boolean openInstallSettings() {
        Activity current = WebViewManager.getCurrentActivity();
        try {
            if (current != null) {
                current.startActivity(createSettingsIntent());
            } else {
                // With no current activity, the intent starts from the application context, which
                // needs the new-task flag.
                AppUtils2.getApp().startActivity(createSettingsIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("Solmeren", "no page to allow installing apps", e);
            return false;
        }
    }

    public static Intent createSettingsIntent() {
        Uri uri = Uri.parse("package:" + AppUtils2.getApp().getPackageName());
        return new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", uri);
    }

    public static void onInstallFailed(Throwable error, Function1<? super Boolean, Unit> onResult) {
        Log.w("Solmeren", "the update could not be installed", error);
        // An IOException is recorded as a storage problem, and any other error as a generic
        // failure.
        lastError = error instanceof IOException ? "storage" : "failed";
        try {
            // The update-started marker is removed before the caller hears of the failure.
            new File(AppUtils2.getApp().getFilesDir(), "update-started.json").delete();
        } catch (Throwable ignored) {
            // removing the marker file is best effort
        }
        onResult.invoke(false);
    }

    public static void finish(String error, boolean success) {
        if (!success) {
            // An empty reason becomes a generic one, so a failed finish never stores an empty
            // error.
            if (error.length() == 0) {
                error = "failed";
            }
            lastError = error;
        }
        // The callback is cleared before it runs, so each stored callback fires at most once. If
        // no callback is stored, the result is dropped, but lastError has still been updated.
        Function1<? super Boolean, Unit> cb = callback;
        if (cb == null) {
            return;
        }
        callback = null;
        cb.invoke(success);
    }

    public static String getPermissionStatus() throws JSONException {
        String permission;
        JSONObject result = new JSONObject();
        if (canRequestInstall()) {
            permission = "on";
        } else {
            Intent intent = createSettingsIntent();
            // Without the grant, the status is ask when some screen can handle the settings intent
            // and none otherwise, giving for example {"permission":"ask","error":"storage"}.
            permission = intent.resolveActivity(AppUtils2.getApp().getPackageManager()) != null ? "ask" : "none";
        }
        return result.put("permission", permission).put("error", lastError).toString();
    }
}

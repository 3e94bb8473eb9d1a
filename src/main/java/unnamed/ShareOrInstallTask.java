/*
 * Runnable with two behaviors chosen by kind. Kind 0 shares a picture file with target and logs
 * any failure. Any other kind checks an APK path and then either reports failure, asks for install
 * permission while storing the result handler in UpdateInstaller, or starts a named install
 * thread. Results reach the JsResultHandler built for target.
 */
package unnamed;

import kotlin.Result.Failure;
import android.app.NotificationManager;
import android.util.Log;

import app.solmeren.MainActivity;

import java.io.File;
import java.io.IOException;

import kotlin.jvm.functions.Function1;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ShareOrInstallTask implements Runnable {
    public final byte kind;
    public final String filePath;
    public final String target;

    public ShareOrInstallTask(String filePath, String target, byte kind) {
        this.kind = kind;
        this.filePath = filePath;
        this.target = target;
    }

    @Override
    public final void run() {

        // Errors from sharing are caught into a Failure value and only logged, so run itself does
        // not throw for them.
        if (kind == 0) {
            Object result;
            try {
                AppUtils2.shareImage(filePath, target);
                result = Unit.INSTANCE;
            } catch (Throwable th) {
                result = new Failure(th);
            }

            Throwable error = result instanceof Failure ? ((Failure) result).exception : null;
            if (error != null) {
                Log.w("Solmeren", "sharing a picture failed", error);
            }
        } else {
            // Notification 2001 is cancelled before the checks below.
            AppUtils2.getApp().getSystemService(NotificationManager.class).cancel(2001);
            Pair pending = UpdateInstaller.installer;

            JsResultHandler resultHandler = new JsResultHandler(target, (byte) 4);
            // Cleared first so a reason left by an earlier attempt is not reported for this one.
            UpdateInstaller.lastError = "";
            File updatesDir = new File(AppUtils2.getApp().getFilesDir(), "data/updates");

            // Only an existing .apk directly inside the updates folder is accepted
            File apkFile = null;
            if (filePath.length() != 0) {
                try {
                    // Canonical paths resolve ".." and links, so the parent check sees the real
                    // folder. A path such as updates/../x.apk resolves outside updates and is
                    // rejected.
                    File candidate = (new File(filePath)).getCanonicalFile();
                    File updatesDirCanonical = updatesDir.getCanonicalFile();

                    File accepted = null;
                    // Only an existing regular file ending in .apk whose parent is the updates
                    // folder itself is accepted; anything else leaves apkFile null.
                    if (Intrinsics.areEqual(candidate.getParentFile(), updatesDirCanonical)) {
                        String name = candidate.getName();
                        if (name.endsWith(".apk")) {
                            if (candidate.isFile()) {
                                accepted = candidate;
                            }
                        }
                    }

                    apkFile = accepted;
                } catch (IOException e) {
                    apkFile = null;
                }
            }

            // A rejected path, an empty path or an IOException records "failed" and reports false.
            if (apkFile == null) {
                UpdateInstaller.lastError = "failed";
                resultHandler.invoke(false);
            } else if (!UpdateInstaller.canRequestInstall()) {
                // A continuation from an earlier pending install is told false before being
                // replaced, so at most one waits for the permission.
                Pair prev = UpdateInstaller.installer;
                if (prev != null) {
                    Function1 previousCallback = (Function1) prev.getSecond();
                    if (previousCallback != null) {
                        previousCallback.invoke(false);
                    }
                }

                String path = apkFile.getPath();

                UpdateInstaller.installer = new Pair(path, resultHandler);
                UpdateInstaller.installing = false;
                // If the settings screen cannot be opened, the pending entry is removed and
                // "permission" is reported.
                if (!UpdateInstaller.openInstallSettings()) {
                    UpdateInstaller.installer = null;
                    UpdateInstaller.lastError = "permission";
                    resultHandler.invoke(false);
                }
            } else {
                File installFile = new File(apkFile.getPath());
                boolean resumed = MainActivity.resumed;
                resumed = MainActivity.resumed;
                AppUtils2.startNamedThread("solmeren-install", new InstallTask(installFile, resumed, resultHandler), 23);
            }
        }

    }
}

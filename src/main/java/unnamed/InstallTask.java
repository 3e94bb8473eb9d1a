/*
 * Installs a downloaded update APK on a background thread. The result callback is parked in
 * UpdateInstaller.callback for InstallResult, the update-started record is written with the
 * target version and whether the app was on screen, and the file is streamed into a
 * PackageInstaller session whose commit reports to InstallResult. Any failure goes to
 * UpdateInstaller.onInstallFailed.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.solmeren.InstallResult;

public final class InstallTask implements Function0<Unit> {
    public final File file;
    public final boolean onScreen;
    public final Function1 onDone;

    public InstallTask(File file, boolean onScreen, Function1 onDone) {
        this.file = file;
        this.onScreen = onScreen;
        this.onDone = onDone;
    }

    @Override
    public Unit invoke() {
        try {
            Context context = AppUtils2.getApp();
            UpdateInstaller.callback = this.onDone;
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(this.file.getPath(), 0);
            UpdateNotifier.markUpdateStarted(info != null && info.versionName != null ? info.versionName : "", this.onScreen);
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setSize(this.file.length());
            int sessionId = installer.createSession(params);
            PackageInstaller.Session session = installer.openSession(sessionId);
            try {
                InputStream in = new FileInputStream(this.file);
                try {
                    OutputStream out = session.openWrite("update.apk", 0, this.file.length());
                    try {
                        ByteStreamsKt.copyTo(in, out, 65536);
                        session.fsync(out);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                // Mutable, so the installer can fill in the status extras.
                PendingIntent pending = PendingIntent.getBroadcast(context, sessionId, new Intent(context, InstallResult.class).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                session.commit(pending.getIntentSender());
            } finally {
                session.close();
            }
        } catch (Throwable error) {
            if (UpdateInstaller.callback == this.onDone) {
                UpdateInstaller.callback = null;
            }
            UpdateInstaller.onInstallFailed(error, this.onDone);
        }
        return Unit.INSTANCE;
    }
}

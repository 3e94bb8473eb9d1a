/*
 * Tests the update path end to end. It covers the check job that reads release metadata from
 * served files and posts notice 2001. It covers progress items kept by the ongoing notifier and
 * shown by its foreground service, and an install that goes through a package installer session
 * into the InstallResult and PackageReplaced receivers. setUp resets the installer's static
 * installer, callback and error, and the notifier's items and service state. It also reports a
 * single x86 ABI and starts the file server once for the class; host() writes or deletes the files
 * that server returns. Tests delete the state files they depend on in the app's files folder.
 */
package app.solmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import standin.HttpsHosts;
import unnamed.BackendSetup;
import unnamed.OngoingItem;
import unnamed.OngoingType;
import unnamed.BackendStarting;
import unnamed.OngoingNotifier;
import unnamed.ProgressState;
import unnamed.UpdateInstaller;
import unnamed.WebAppBridge;
import unnamed.WebViewManager;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
    /**
     * Static, so the server started in the first setUp is reused by later tests rather than
     * started again.
     */
    private static File hosts;
    private SolmerenApp app;
    private NotificationManager notices;

    @Before
    public void setUp() throws Exception {
        app = (SolmerenApp) RuntimeEnvironment.getApplication();
        notices = app.getSystemService(NotificationManager.class);
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<>());
        // Only x86 is reported. The tests show that a package named x86_64 counts as a match while
        // arm64 does not.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"x86"});
        BackendSetup.initialized = false;
        BackendSetup.provider.setValue(BackendStarting.INSTANCE);
        UpdateInstaller.installer = null;
        UpdateInstaller.callback = null;
        UpdateInstaller.lastError = "";
        OngoingNotifier.itemsByType.clear();
        OngoingNotifier.ongoingService = null;
        OngoingNotifier.starting = false;
        MainActivityTest.webViewVersion("124.0.6367.0");
        if (hosts == null) {
            hosts = Files.createTempDirectory("release-hosts").toFile();
            // Files written under this folder as host/path are what later requests to those HTTPS
            // URLs receive, as the download test reads them back.
            HttpsHosts.serve(hosts);
        }
    }

    /**
     * A null body deletes the file, so a fetch of that path fails. Otherwise parent folders are
     * made and the body replaces any earlier content, written as UTF-8.
     */
    private static void host(String path, String body) throws Exception {
        File file = new File(hosts, path);
        if (body == null) {
            file.delete();
            return;
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 s, without draining the main looper. It returns
     * quietly on timeout, so callers assert afterwards.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
    }

    private Notification notice(int id) {
        return shadowOf(notices).getNotification(id);
    }

    private void runCheck() throws Exception {
        // The told file records the last version already announced. Deleting it lets the same
        // version raise a notice again. Cancelling all notices means a missing 2001 afterwards
        // comes from this run alone.
        new File(app.getFilesDir(), "update-told.txt").delete();
        notices.cancelAll();
        UpdateCheck check = Robolectric.buildService(UpdateCheck.class).create().get();
        // onStartJob returning true means the check goes on off the main thread, so the test waits
        // for jobFinished.
        assertTrue(check.onStartJob(null));
        waitFor(() -> shadowOf(check).getIsJobFinished());
        assertTrue(shadowOf(check).getIsJobFinished());
    }

    @Test
    public void checkJobFindsTheNewerReleaseInTheConfiguredRepoAndPostsTheNotice() throws Exception {
        File source = new File(app.getFilesDir(), "data/update-source.txt");
        source.getParentFile().mkdirs();
        // The leading space and trailing newline show the configured repo name is trimmed before
        // the release URL is built.
        Files.write(source.toPath(), " owner/repo\n".getBytes(StandardCharsets.UTF_8));
        host("github.com/owner/repo/releases/latest/download/latest.json",
                "{\"version\":\"5.4.0\",\"assets\":[{\"name\":\"android-Solmeren-5.4.0-x86_64.apk\"}]}");
        try {
            runCheck();
        } finally {
            source.delete();
        }
        Notification notice = notice(2001);
        assertNotNull(notice);
        assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("5.4.0"));
        // The told file holds just the version string, with no newline.
        assertEquals("5.4.0", new String(Files.readAllBytes(new File(app.getFilesDir(), "update-told.txt").toPath())));
    }

    @Test
    public void theFirstDefaultSourceWithAVersionDecidesByNumberAndAbi() throws Exception {
        // With the first default source missing, the check moves on to the mirror.
        host("updates.example/latest.json", null);
        // The first mirror fails; the second names the same version: nothing newer.
        host("mirror.example/latest.json", "{\"version\":\"5.3.0\",\"files\":[{\"name\":\"android-Solmeren-5.3.0-x86_64.apk\"}]}");
        runCheck();
        // 5.3.0 matches the version this build treats as its own, so no notice is posted.
        assertNull(notice(2001));
        // 5.10 is newer than 5.3.0 by number, but only an arm package is listed in "files".
        host("mirror.example/latest.json", "{\"version\":\"5.10\",\"files\":[{\"name\":\"android-Solmeren-5.10-arm64.apk\"}]}");
        runCheck();
        assertNull(notice(2001));
        // A first source without a version is passed over for the next.
        host("updates.example/latest.json", "{\"assets\":[]}");
        // The bare string "x" in files is passed over, and the x86_64 entry after it matches.
        host("mirror.example/latest.json", "{\"version\":\"5.10\",\"files\":[\"x\",{\"name\":\"android-Solmeren-5.10-x86_64.apk\"}]}");
        runCheck();
        assertNotNull(notice(2001));
    }

    @Test
    public void thePageShowsAndClearsUpdateProgressAndNotices() throws Exception {
        OngoingNotifier.screenOn = true;
        // A percent of 50.5 is stored as 50, so the fraction is dropped.
        WebAppBridge.INSTANCE.call("android_update_progress", "[{\"title\":\"Updating\",\"text\":\"half\",\"percent\":50.5}]");
        idle();
        OngoingItem item = (OngoingItem) OngoingNotifier.itemsByType.get(OngoingType.UPDATE);
        assertEquals(50, item.percent);
        assertEquals("half", ProgressState.updateProgress.optString("text"));
        // With the screen on and no service running, adding an item starts OngoingService. That
        // intent is handed to the service controller below.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(OngoingService.class.getName(), start.getComponent().getClassName());

        ServiceController<OngoingService> ongoing = Robolectric.buildService(OngoingService.class, start).create().startCommand(0, 1);
        Notification shown = shadowOf(ongoing.get()).getLastForegroundNotification();
        assertEquals("Updating", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(4001, shadowOf(ongoing.get()).getLastForegroundNotificationId());
        // The timeout callback makes the service stop itself and store a spent-at time in its
        // preferences. The preferences are then cleared so the record does not carry into the next
        // steps.
        ongoing.get().onTimeout(1, 1);
        assertTrue(shadowOf(ongoing.get()).isStoppedBySelf());
        assertTrue(app.getSharedPreferences("solmeren-ongoing", 0).getLong("spent-at", 0) > 0);
        app.getSharedPreferences("solmeren-ongoing", 0).edit().clear().commit();
        // A null item removes the update progress entry.
        WebAppBridge.INSTANCE.call("android_update_progress", "[null]");
        idle();
        assertFalse(OngoingNotifier.itemsByType.containsKey(OngoingType.UPDATE));

        // The page's words name the notice; found posts it and clear withdraws it.
        WebAppBridge.INSTANCE.call("android_update_words", "[{\"title\":\"Neu: {version}\"}]");
        // The saved words' {version} placeholder is filled with the found version, giving "Neu:
        // 5.5.0".
        WebAppBridge.INSTANCE.call("android_update_found", "[\"5.5.0\"]");
        idle();
        assertEquals("Neu: 5.5.0", notice(2001).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        WebAppBridge.INSTANCE.call("android_update_clear", "[]");
        idle();
        assertNull(notice(2001));
        // The words file is saved by the call above and is removed so later tests read no custom
        // words.
        new File(app.getFilesDir(), "update-words.json").delete();
    }

    @Test
    public void aDownloadedUpdateInstallsOnceAllowedAndReportsItsResult() throws Exception {
        // The main screen is needed because the install waits for it to resume.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The page downloads the listed package from the release into its updates folder.
        host("github.com/owner/repo/releases/download/v5.4.0/android-Solmeren-5.4.0-x86_64.apk", "package bytes");
        File apk = new File(app.getFilesDir(), "data/updates/android-Solmeren-5.4.0-x86_64.apk");
        apk.getParentFile().mkdirs();
        // The package is fetched over the served URL and written into the page's updates folder,
        // where the install call will look for it.
        try (InputStream in = new URL("https://github.com/owner/repo/releases/download/v5.4.0/android-Solmeren-5.4.0-x86_64.apk").openStream()) {
            Files.write(apk.toPath(), in.readAllBytes());
        }
        // Before the grant, the state reports permission "none" with an empty error.
        assertEquals("{\"permission\":\"none\",\"error\":\"\"}", WebAppBridge.INSTANCE.call("android_install_state", "[]"));
        WebAppBridge.INSTANCE.callAsync("i1", "app_install_update", "[" + org.json.JSONObject.quote(apk.getPath()) + "]");
        idle();
        // Without the permission, the installer is created and kept waiting rather than run.
        assertNotNull(UpdateInstaller.installer);

        // Back from the settings page with the grant, the install runs.
        screen.pause();
        // The grant is set between pause and resume, so the resume is what restarts the pending
        // install.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        screen.resume();
        // The committed session reports to InstallResult; the test stands in for the installer's status.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(InstallResult.class.getName())));
        // Exactly one installer session exists, and the started record is written before the
        // result comes back.
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        assertNotNull(UpdateInstaller.callback);
        assertTrue(new File(app.getFilesDir(), "update-started.json").exists());
        assertEquals("on", new org.json.JSONObject(WebAppBridge.INSTANCE.call("android_install_state", "[]")).getString("permission"));

        // The success status is handed to the receiver directly.
        Intent installed = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
        new InstallResult().onReceive(app, installed);
        idle();
        // The page's async call i1 is answered true through the reply hook.
        assertTrue(shadowOf(WebViewManager.webView).getLastEvaluatedJavascript().contains("(\"i1\", true)"));
        assertNull(UpdateInstaller.callback);
        assertNotNull(notice(2002));
        assertFalse(new File(app.getFilesDir(), "update-started.json").exists());
        // The install grant is turned back off at the end.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
    }

    @Test
    public void installResultsAndPackageReplacedFollowTheStatus() throws Exception {
        // A one-element array lets the lambda record the value it is called with.
        Boolean[] told = {null};
        // The callback is a Kotlin function type, so the lambda must return Unit.
        UpdateInstaller.callback = ok -> { told[0] = ok; return kotlin.Unit.INSTANCE; };
        File record = new File(app.getFilesDir(), "update-started.json");
        Files.write(record.toPath(), "{\"version\":\"5.4.0\"}".getBytes(StandardCharsets.UTF_8));
        // A conflict status reports false, sets the error to "incompatible" and deletes the
        // started record.
        new InstallResult().onReceive(app, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_CONFLICT));
        assertEquals(Boolean.FALSE, told[0]);
        assertEquals("incompatible", UpdateInstaller.lastError);
        assertFalse(record.exists());

        // The system asks the user to confirm: its screen is opened.
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // A pending user action opens the intent found in EXTRA_INTENT.
        new InstallResult().onReceive(app, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", shadowOf(app).getNextStartedActivity().getAction());

        // After the update, a fresh record gives the updated notice; another broadcast does nothing.
        notices.cancelAll();
        // A record with a current "at" time counts as a fresh update.
        Files.write(record.toPath(), ("{\"at\":" + System.currentTimeMillis() + "}").getBytes(StandardCharsets.UTF_8));
        // The general package-replaced broadcast is ignored and the record stays. Only the
        // broadcast for this app's own package acts on it.
        new PackageReplaced().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED));
        assertTrue(record.exists());
        new PackageReplaced().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertFalse(record.exists());
        // The updated notice names 5.3.0, the version the check test treats as current.
        assertTrue(notice(2002).extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("5.3.0"));
    }
}

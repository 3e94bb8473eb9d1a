/*
 * Robolectric tests of the file paths around MainActivity's WebView. They check how the file
 * chooser turns accept types into a picker intent and hands the choice back. They also cover how
 * the android_downloads bridge call drives the ongoing notice, and how app_install_update refuses
 * paths outside data/updates and waits for the install grant. A last test covers how the legacy
 * save writes into the app's own external folders and exposes the file through its FileProvider.
 * setUp resets the backend provider, the shared WebView and the pending installer, so each
 * activity starts from scratch.
 */
package app.solmeren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BackendSetup;
import unnamed.OngoingItem;
import unnamed.OngoingType;
import unnamed.BackendStarting;
import unnamed.DownloadSaver;
import unnamed.OngoingNotifier;
import unnamed.ProgressState;
import unnamed.UpdateInstaller;
import unnamed.WebAppBridge;
import unnamed.WebViewManager;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    @Before
    public void setUp() {
        BackendSetup.initialized = false;
        BackendSetup.provider.setValue(BackendStarting.INSTANCE);
        WebViewManager.webView = null;
        UpdateInstaller.installer = null;
        // Passes 124.0.6367.0 to MainActivityTest.webViewVersion before any activity is built.
        MainActivityTest.webViewVersion("124.0.6367.0");
    }

    /**
     * Only the accept types carry data here; createIntent returns null, so the chooser must build
     * its own picker intent.
     */
    private static WebChromeClient.FileChooserParams accept(String... types) {
        return new WebChromeClient.FileChooserParams() {
            public String[] getAcceptTypes() { return types; }
            public int getMode() { return MODE_OPEN; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /**
     * Runs the tasks queued on the main looper, so work posted by a bridge call is done before the
     * asserts.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test
    public void fileChooserOpensPickerForAcceptTypesAndHandsBackChoice() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView view = WebViewManager.webView;
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        Uri[][] first = {{Uri.EMPTY}};
        assertTrue(chrome.onShowFileChooser(view, v -> first[0] = (Uri[]) v, accept(".pdf")));
        assertEquals("*/*", shadowOf(activity).getNextStartedActivityForResult().intent.getType());
        // A second chooser answers the first with nothing and asks for a common major type.
        Uri[][] got = {null};
        chrome.onShowFileChooser(view, v -> got[0] = (Uri[]) v, accept("Image/PNG, image/jpeg", ""));
        assertNull(first[0]);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        Uri chosen = Uri.parse("content://media/external/images/7");
        // A RESULT_OK with data reaches the pending callback as a one-element Uri array.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(chosen));
        assertArrayEquals(new Uri[] {chosen}, got[0]);
    }

    @Test
    public void downloadsProgressReachesTheOngoingNotice() {
        Robolectric.buildActivity(MainActivity.class).setup();
        WebAppBridge.INSTANCE.call("android_downloads",
                "[{\"active\":2,\"title\":\"Songs\",\"text\":\"2 left\",\"percent\":150}]");
        idle();
        assertTrue(ProgressState.downloadsActive);
        OngoingItem item = (OngoingItem) OngoingNotifier.itemsByType.get(OngoingType.SONGS);
        assertEquals(100, item.percent);
        assertEquals("Songs", item.title);
        assertEquals("2 left", item.text);

        // Active 0 clears downloadsActive and removes the SONGS item from the ongoing notice.
        WebAppBridge.INSTANCE.call("android_downloads", "[{\"active\":0,\"title\":\"Songs\"}]");
        idle();
        assertFalse(ProgressState.downloadsActive);
        assertNull(OngoingNotifier.itemsByType.get(OngoingType.SONGS));
    }

    @Test
    public void anUpdateInstallIsRefusedOutsideItsFolderAndWaitsForTheGrant() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File updates = new File(activity.getFilesDir(), "data/updates");
        updates.mkdirs();
        File apk = new File(updates, "u.apk");
        Files.write(apk.toPath(), new byte[] {1});
        // Outside the updates folder: refused at once.
        WebAppBridge.INSTANCE.callAsync("c1", "app_install_update",
                "[" + org.json.JSONObject.quote(updates + "/../u.apk") + "]");
        idle();
        assertEquals("failed", UpdateInstaller.lastError);
        assertTrue(shadowOf(WebViewManager.webView).getLastEvaluatedJavascript().contains("(\"c1\", false)"));
        // A real update without the install grant waits on the settings page.
        WebAppBridge.INSTANCE.callAsync("c2", "app_install_update", "[" + org.json.JSONObject.quote(apk.getPath()) + "]");
        idle();
        // Without the grant, the unknown-sources settings page is opened, the installer is kept
        // for later, and lastError is reset to "".
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(activity).getNextStartedActivity().getAction());
        assertNotNull(UpdateInstaller.installer);
        assertEquals("", UpdateInstaller.lastError);
    }

    /** Android 7-9 without the storage permission: the app's own folders, offered through its FileProvider. */
    @Test
    public void anOldAndroidWithoutStoragePermissionSavesIntoTheAppsOwnFolders() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The provider keeps its roots per process; each test has its own folders.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // Both cases are checked: false saves under Downloads and true under Pictures. Each goes
        // into a Solmeren subfolder and is returned as a Uri with the app.solmeren.files
        // authority.
        for (boolean picture : new boolean[] {false, true}) {
            byte[] bytes = ("saved " + picture).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            Uri saved = DownloadSaver.saveToLegacyStorage(new ByteArrayInputStream(bytes), "a.png", "image/png", picture);
            File folder = app.getExternalFilesDir(picture ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_DOWNLOADS);
            assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "Solmeren/a.png").toPath()));
            assertEquals("app.solmeren.files", saved.getAuthority());
        }
    }
}

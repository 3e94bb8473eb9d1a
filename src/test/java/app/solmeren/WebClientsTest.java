package app.solmeren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppUtils2;
import unnamed.BackendSetup;
import unnamed.BackendStarting;
import unnamed.WebAppBridge;
import unnamed.WebViewManager;

@RunWith(RobolectricTestRunner.class)
public class WebClientsTest {
    private static final String MIC = PermissionRequest.RESOURCE_AUDIO_CAPTURE;

    @Before
    public void setUp() {
        // These statics outlive a single test in the same JVM. Each one is reset: the backend
        // provider goes back to its starting state, there is no WebView or pending URL, and the
        // app is not ready.
        BackendSetup.initialized = false;
        BackendSetup.provider.setValue(BackendStarting.INSTANCE);
        WebViewManager.webView = null;
        WebViewManager.pendingUrl = null;
        AppUtils2.ready = false;
        // Fixes the WebView version seen by the app, through a MainActivityTest helper, so every
        // test runs against the same one.
        MainActivityTest.webViewVersion("124.0.6367.0");
    }

    /**
     * Builds a main-frame GET with a gesture and no headers, so only the URL differs between the
     * calls below.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** A page's ask, remembering what it was answered. */
    static final class Ask extends PermissionRequest {
        /**
         * origin is the page asking. granted stays null and denied stays false until the chrome
         * client answers.
         */
        final String origin;
        String[] granted;
        boolean denied;
        Ask(String origin) { this.origin = origin; }
        public Uri getOrigin() { return Uri.parse(origin); }
        /**
         * Asks for the microphone and the camera together, so a test can see that only the
         * microphone is granted.
         */
        public String[] getResources() { return new String[] {MIC, RESOURCE_VIDEO_CAPTURE}; }
        public void grant(String[] resources) { granted = resources; }
        public void deny() { denied = true; }
    }

    /**
     * Sends a fresh Ask through the WebView's chrome client and turns the answer into text. It
     * gives "denied", or "unanswered" if neither grant nor deny was called, or else the granted
     * resources joined by commas, so a microphone-only grant reads as MIC alone.
     */
    private static String ask(String origin) {
        Ask ask = new Ask(origin);
        shadowOf(WebViewManager.webView).getWebChromeClient().onPermissionRequest(ask);
        return ask.denied ? "denied" : ask.granted == null ? "unanswered" : String.join(",", ask.granted);
    }

    @Test
    public void localPagesStayAndOtherLinksOpenOutside() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView view = WebViewManager.webView;
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
        // false means the WebView loads the local page itself, and no activity may be started for
        // it.
        assertFalse(client.shouldOverrideUrlLoading(view, request("http://127.0.0.1:8123/rooms")));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // true means the client took the link away. It must have started an ACTION_VIEW intent
        // carrying the same URL.
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://example.org/a")));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/a", started.getDataString());
        // http to another host, and a non-http scheme on 127.0.0.1, leave the WebView too.
        assertTrue(client.shouldOverrideUrlLoading(view, request("http://10.0.0.2/")));
        assertTrue(client.shouldOverrideUrlLoading(view, request("ftp://127.0.0.1/")));
        assertEquals("ftp://127.0.0.1/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void onlyTheLocalPageGetsTheMicrophoneWhileItListens() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The backend starts off the main thread. The loop idles the main looper and sleeps until
        // a URL is loaded, for at most 200 rounds of 50 ms, about 10 seconds; assertNotNull then
        // fails if nothing arrived.
        for (int i = 0; i < 200 && shadowOf(WebViewManager.webView).getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String page = shadowOf(WebViewManager.webView).getLastLoadedUrl();
        assertNotNull(page);
        Uri uri = Uri.parse(page);
        String origin = "http://127.0.0.1:" + uri.getPort();

        // The app holds RECORD_AUDIO here, so the next denial can only come from the page not
        // having announced listening.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        assertEquals("denied", ask(origin)); // the page has not said it listens
        WebAppBridge.INSTANCE.call("android_mic_listening", "[true]");
        assertEquals(MIC, ask(origin)); // only the microphone, not the camera
        assertEquals("denied", ask("https://example.org"));
        // The same host one port higher is another origin and is refused.
        assertEquals("denied", ask("http://127.0.0.1:" + (uri.getPort() + 1)));

        // Once the app's own permission is withdrawn, even the listening local page is denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        assertEquals("denied", ask(origin));
    }

    @Test
    public void onlyRoomServerFilesAreSaved() {
        String[] refused = {
            "http://room-server.example/m/a.png",
            "https://other.example/m/a.png",
            "https://room-server.example:8443/m/a.png",
            "https://room-server.example/x/a.png",
            "https://u@room-server.example/m/a.png",
            "not a url",
        };
        for (String url : refused) {
            // The arguments are URL, file name and MIME type as a JSON array. quote escapes the
            // URL, and the assertion message names the URL that failed.
            String args = "[" + org.json.JSONObject.quote(url) + ",\"a.png\",\"image/png\"]";
            assertEquals(url, "false", WebAppBridge.INSTANCE.call("android_save_file", args));
        }
        // An idle main looper shows that no refused save left work queued on the main thread.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void aRoomServerFileIsFetchedAndSavedIntoDownloads() throws Exception {
        // Lays out one folder per host and then path, room-server.example/m/song.mp3. The folder
        // is handed to HttpsHosts.serve before the activity is built.
        java.io.File hosts = java.nio.file.Files.createTempDirectory("room-hosts").toFile();
        new java.io.File(hosts, "room-server.example/m").mkdirs();
        byte[] song = "ID3 song bytes".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        java.nio.file.Files.write(new java.io.File(hosts, "room-server.example/m/song.mp3").toPath(), song);
        standin.HttpsHosts.serve(hosts);
        Robolectric.buildActivity(MainActivity.class).setup();
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        java.io.ByteArrayOutputStream written = new java.io.ByteArrayOutputStream();
        // The resolver has no storage of its own. The stream for the Downloads row URI ending in
        // /1 is registered so the written bytes can be captured.
        shadowOf(resolver).registerOutputStream(Uri.parse(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), written);

        // "true" only says the save was accepted; the fetch and the write finish later.
        assertEquals("true", WebAppBridge.INSTANCE.call("android_save_file",
                "[\"https://room-server.example/m/song.mp3\",\"song.mp3\",\"audio/mpeg\"]"));
        String event = "";
        // The outcome reaches the page as evaluated JavaScript. The loop polls the last script for
        // the solmeren:file-saved event, for up to 200 rounds of 25 ms.
        for (int i = 0; i < 200 && !event.contains("solmeren:file-saved"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            event = String.valueOf(shadowOf(WebViewManager.webView).getLastEvaluatedJavascript());
        }
        assertTrue(event, event.contains("\"ok\":true") && event.contains("\"name\":\"song.mp3\""));
        assertArrayEquals(song, written.toByteArray());
        // The first insert is the Downloads row. Its relative path and MIME type must match the
        // save.
        android.content.ContentValues row = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        assertEquals("Download/Solmeren", row.getAsString(android.provider.MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("audio/mpeg", row.getAsString(android.provider.MediaStore.MediaColumns.MIME_TYPE));
    }
}

package app.solmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import unnamed.BackendSetup;
import unnamed.Defaults;
import unnamed.SystemColorPalette;
import unnamed.WebAppBridge;
import unnamed.WebViewManager;

@RunWith(RobolectricTestRunner.class)
public class WebAppBridgeTest {
    private final WebAppBridge bridge = WebAppBridge.INSTANCE;
    private SolmerenApp app;

    @Before
    public void setUp() throws Exception {
        app = (SolmerenApp) RuntimeEnvironment.getApplication();
        BackendSetup.initialized = false;
        BackendSetup.provider.setValue(Defaults.INSTANCE);
        WebViewManager.webView = null;
        WebViewManager.activityRef = null;
        MainActivity.splashShown = false;
        // Keep-screen-on applies on a TV only; the TV answer is a lazy value, so it is cleared here.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        Field value = SystemColorPalette.lightPalette.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        value.set(SystemColorPalette.lightPalette, kotlin.UNINITIALIZED_VALUE.INSTANCE);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.webview";
        info.versionName = "124.0.6367.0";
        ShadowWebView.setCurrentWebViewPackage(info);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void screenNamesSetTheWindowFlagAndReportTheDevice() {
        MainActivity activity = launch();
        assertEquals("null", bridge.call("android_keep_screen_on", "[true]"));
        idle();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        bridge.call("android_keep_screen_on", "[]");
        idle();
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("true", bridge.call("android_is_tv", "[]"));
        assertEquals("{\"platform\":\"android\"}", bridge.call("win_state", "[]"));
    }

    @Test
    public void clipboardIsReadAndTextIsShared() {
        MainActivity activity = launch();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("\"\"", bridge.call("clipboard_read", "[]"));
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "say \"hi\""));
        assertEquals("\"say \\\"hi\\\"\"", bridge.call("clipboard_read", "[]"));

        assertEquals("true", bridge.call("android_share_text", "[\"listen to this\"]"));
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("listen to this", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void volumeIsClampedAndMalformedArgumentsReadAsEmpty() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals("null", bridge.call("android_volume_set", "[" + (max + 25) + "]"));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        JSONObject state = new JSONObject(bridge.call("android_volume_state", "[]"));
        assertEquals(max, state.getInt("level"));
        assertEquals(max, state.getInt("max"));
        assertEquals(false, state.getBoolean("fixed"));
        // Text that is not a JSON array becomes [], so optInt(0) reads 0.
        bridge.call("android_volume_set", "{not json");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("null", bridge.call("no_such_name", "[1]"));
    }

    @Test
    public void pageReadyHidesTheSplash() {
        app.getSharedPreferences("solmeren-app", 0).edit().clear().commit();
        MainActivity activity = launch();
        assertNotNull(activity.splash);
        assertEquals("null", bridge.call("android_page_ready", "[]"));
        idle();
        assertNull(activity.splash);
        assertTrue(MainActivity.splashShown);
        assertTrue(app.getSharedPreferences("solmeren-app", 0).getBoolean("ready-once", false));
    }

    @Test
    public void asyncCallsAnswerThroughTheReplyHook() {
        WebView view = new WebView(app);
        WebViewManager.webView = view;
        bridge.callAsync("c1", "no_such_name", "[]");
        idle();
        assertEquals("window.__solmerenAndroidReply && window.__solmerenAndroidReply(\"c1\", null)",
                shadowOf(view).getLastEvaluatedJavascript());

        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        bridge.callAsync("c\"2", "android_mic_ask", "not json");
        idle();
        assertEquals("window.__solmerenAndroidReply && window.__solmerenAndroidReply(\"c\\\"2\", \"granted\")",
                shadowOf(view).getLastEvaluatedJavascript());
    }

    @Test
    public void linksAreTakenOnceAndOnlyWebLinksOpenOutside() {
        MainActivity activity = launch();
        WebAppBridge.pendingLink = "https://a.example/x";
        WebAppBridge.pendingRoute = "/liked";
        assertEquals("\"https:\\/\\/a.example\\/x\"", bridge.call("android_take_link", "[]"));
        assertEquals("null", bridge.call("android_take_link", "[]"));
        assertEquals("\"\\/liked\"", bridge.call("android_take_route", "[]"));
        assertEquals("null", bridge.call("android_take_route", "[]"));

        assertEquals("false", bridge.call("shell_open_external", "[\"javascript:alert(1)\"]"));
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("true", bridge.call("shell_open_external", "[\"https://a.example/\"]"));
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://a.example/", view.getDataString());
    }
}

/*
 * Exercises WebAppBridge's named calls. call returns JSON text at once; callAsync answers through
 * the reply hook script evaluated in the shared web view. setUp resets MainActivity's static
 * splash and theme values, the backend flag, the web view and the activity reference. It also
 * marks the device as a TV and resets the lazily computed TV flag so it is computed again. Most
 * tests launch MainActivity so calls that touch the window or start activities have a screen.
 * idle() after a call runs the work the bridge posts to the main thread.
 */
package app.solmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.core.view.WindowInsetsControllerCompat;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;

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
import unnamed.OngoingNotifier;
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
        BackendSetup.provider.setValue(BackendStarting.INSTANCE);
        WebViewManager.webView = null;
        WebViewManager.activityRef = null;
        MainActivity.splashShown = false;
        MainActivity.darkOverride = null;
        MainActivity.darkByDefault = true;
        // The background is reset to the dark default so the theme test sees a change.
        MainActivity.backgroundColor = Color.parseColor("#08080A");
        // Keep-screen-on applies on a TV only; the TV answer is a lazy value, so it is cleared here.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        // isTv is a Kotlin lazy. Setting its private _value field back to UNINITIALIZED_VALUE
        // forces the next read to recompute with the TV feature set above. This depends on that
        // field name in the lazy implementation.
        Field value = SystemColorPalette.isTv.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        value.set(SystemColorPalette.isTv, kotlin.UNINITIALIZED_VALUE.INSTANCE);
        MainActivityTest.webViewVersion("124.0.6367.0");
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
        // Calls without a result return "null". The window flag is applied on the main thread, so
        // it is read after idle.
        assertEquals("null", bridge.call("android_keep_screen_on", "[true]"));
        idle();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Missing arguments read as false, which clears the flag.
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
        // An empty clipboard is returned as the JSON string "".
        assertEquals("\"\"", bridge.call("clipboard_read", "[]"));
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "say \"hi\""));
        // Quotes in the clip are escaped in the returned JSON string.
        assertEquals("\"say \\\"hi\\\"\"", bridge.call("clipboard_read", "[]"));

        // true is returned at once. The share is then started as a chooser that wraps an
        // ACTION_SEND intent.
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
        // The level is clamped to the stream maximum. For example, a maximum of 15 turns a request
        // of 40 into 15.
        assertEquals("null", bridge.call("android_volume_set", "[" + (max + 25) + "]"));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        JSONObject state = new JSONObject(bridge.call("android_volume_state", "[]"));
        assertEquals(max, state.getInt("level"));
        assertEquals(max, state.getInt("max"));
        assertEquals(false, state.getBoolean("fixed"));
        // Text that is not a JSON array becomes [], so optInt(0) reads 0.
        bridge.call("android_volume_set", "{not json");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // An unknown name returns "null" rather than failing.
        assertEquals("null", bridge.call("no_such_name", "[1]"));
    }

    @Test
    public void pageReadyHidesTheSplash() {
        // Clearing preferences resets ready-once to false, so the splash is shown on launch.
        app.getSharedPreferences("solmeren-app", 0).edit().clear().commit();
        MainActivity activity = launch();
        assertNotNull(activity.splash);
        // Page ready removes the splash, sets splashShown and saves ready-once.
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
        // An unknown name asked asynchronously is still answered, with null.
        bridge.callAsync("c1", "no_such_name", "[]");
        idle();
        assertEquals("window.__solmerenAndroidReply && window.__solmerenAndroidReply(\"c1\", null)",
                shadowOf(view).getLastEvaluatedJavascript());

        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        // A quote in the id is escaped inside the script's string literal. The arguments "not
        // json" read as an empty array. With the permission already held, the answer is "granted"
        // without a prompt.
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
        // JSON quoting escapes each slash as \/. Taking the link clears it, so the second take
        // returns null; routes behave the same.
        assertEquals("\"https:\\/\\/a.example\\/x\"", bridge.call("android_take_link", "[]"));
        assertEquals("null", bridge.call("android_take_link", "[]"));
        assertEquals("\"\\/liked\"", bridge.call("android_take_route", "[]"));
        assertEquals("null", bridge.call("android_take_route", "[]"));

        // A javascript link is refused with false and starts nothing. An https link returns true
        // and opens an ACTION_VIEW intent for that URL.
        assertEquals("false", bridge.call("shell_open_external", "[\"javascript:alert(1)\"]"));
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("true", bridge.call("shell_open_external", "[\"https://a.example/\"]"));
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://a.example/", view.getDataString());
    }

    @Test
    public void hapticNamesFallBackToViewFeedback() {
        WebView view = new WebView(app);
        WebViewManager.webView = view;
        bridge.call("android_haptic", "[\"tap\"]");
        idle();
        // Each haptic name is turned into a feedback constant on the view; "tap" and "toggle-on"
        // give different ones.
        assertEquals(3, shadowOf(view).lastHapticFeedbackPerformed());
        bridge.call("android_haptic", "[\"toggle-on\"]");
        idle();
        assertEquals(21, shadowOf(view).lastHapticFeedbackPerformed());
    }

    @Test
    public void themeAndBarsRepaintTheWindow() {
        MainActivity activity = launch();
        WindowInsetsControllerCompat bars = new WindowInsetsControllerCompat(
                activity.getWindow(), activity.getWindow().getDecorView());
        // The light theme sets the light background color and light status bar appearance.
        bridge.call("app_set_theme", "[\"light\"]");
        idle();
        assertEquals(Color.parseColor("#E7E9ED"), MainActivity.backgroundColor);
        assertTrue(bars.isAppearanceLightStatusBars());
        // "dark" turns off the light appearance on both the status and navigation bars.
        bridge.call("android_bars_over", "[\"dark\"]");
        idle();
        assertFalse(bars.isAppearanceLightStatusBars());
        assertFalse(bars.isAppearanceLightNavigationBars());
    }

    @Test
    public void notifyStateAsksAndOpensSettings() {
        MainActivity activity = launch();
        shadowOf(app).denyPermissions("android.permission.POST_NOTIFICATIONS");
        // With the permission denied, the state reads "ask". Asking requests POST_NOTIFICATIONS
        // through the activity, and settings opens this package's notification settings.
        assertEquals("\"ask\"", bridge.call("android_notify_state", "[]"));
        bridge.callAsync("n1", "android_notify_ask", "[]");
        idle();
        assertEquals("android.permission.POST_NOTIFICATIONS",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        bridge.call("android_notify_settings", "[]");
        idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        assertEquals("\"on\"", bridge.call("android_notify_state", "[]"));
    }

    @Test
    public void micStateAndSettings() {
        // The microphone feature is present, so the state follows the permission: "ask" when
        // denied, "granted" when held.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.microphone", true);
        shadowOf(app).denyPermissions("android.permission.RECORD_AUDIO");
        assertEquals("\"ask\"", bridge.call("android_mic_state", "[]"));
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        assertEquals("\"granted\"", bridge.call("android_mic_state", "[]"));
        bridge.call("android_mic_settings", "[]");
        idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        // Mic settings open the app details page with a package: URI.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void canGoBackTogglesTheBackCallback() {
        MainActivity activity = launch();
        // false disables the back callback. An empty argument list enables it, so a missing value
        // reads as true here, unlike the keep-screen-on call.
        bridge.call("android_can_go_back", "[false]");
        idle();
        assertFalse(activity.webHost.isEnabled());
        bridge.call("android_can_go_back", "[]");
        idle();
        assertTrue(activity.webHost.isEnabled());
    }

    @Test
    public void devicesReadyAddsAndRemovesTheOngoingItem() {
        // No screen is launched; the devices item still gets a non-empty title and empty text.
        bridge.call("android_devices_ready", "[{\"on\":true}]");
        idle();
        OngoingItem item = (OngoingItem) OngoingNotifier.itemsByType.get(OngoingType.DEVICE);
        assertEquals("", item.text);
        assertFalse(item.title.isEmpty());
        bridge.call("android_devices_ready", "[{\"on\":false}]");
        idle();
        assertNull(OngoingNotifier.itemsByType.get(OngoingType.DEVICE));
    }

    @Test
    public void shareImageWritesTheFileAndOffersIt() {
        MainActivity activity = launch();
        // The name loses its slash and question mark, giving MyPic.png. The four base64 characters
        // after the comma decode to the 3 bytes checked below.
        assertEquals("true", bridge.call("android_share_image", "[\"My/Pic?\", \"data:image/png;base64,AAEC\"]"));
        idle();
        File file = new File(activity.getCacheDir(), "shared/MyPic.png");
        assertEquals(3, file.length());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is offered through the app's content provider authority, not a file path.
        assertEquals("app.solmeren.files", uri.getAuthority());
    }
}

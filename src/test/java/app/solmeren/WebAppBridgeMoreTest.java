package app.solmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.view.WindowInsetsControllerCompat;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import unnamed.BackendSetup;
import unnamed.BitmapHolder;
import unnamed.BitmapKey;
import unnamed.Defaults;
import unnamed.OngoingNotifier;
import unnamed.WebAppBridge;
import unnamed.WebViewManager;

@RunWith(RobolectricTestRunner.class)
public class WebAppBridgeMoreTest {
    private final WebAppBridge bridge = WebAppBridge.INSTANCE;
    private SolmerenApp app;

    @Before
    public void setUp() {
        app = (SolmerenApp) RuntimeEnvironment.getApplication();
        BackendSetup.initialized = false;
        BackendSetup.provider.setValue(Defaults.INSTANCE);
        WebViewManager.webView = null;
        WebViewManager.activityRef = null;
        MainActivity.darkOverride = null;
        MainActivity.darkByDefault = true;
        MainActivity.backgroundColor = Color.parseColor("#08080A");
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
    public void hapticNamesFallBackToViewFeedback() {
        WebView view = new WebView(app);
        WebViewManager.webView = view;
        bridge.call("android_haptic", "[\"tap\"]");
        idle();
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
        bridge.call("app_set_theme", "[\"light\"]");
        idle();
        assertEquals(Color.parseColor("#E7E9ED"), MainActivity.backgroundColor);
        assertTrue(bars.isAppearanceLightStatusBars());
        bridge.call("android_bars_over", "[\"dark\"]");
        idle();
        assertFalse(bars.isAppearanceLightStatusBars());
        assertFalse(bars.isAppearanceLightNavigationBars());
    }

    @Test
    public void notifyStateAsksAndOpensSettings() {
        MainActivity activity = launch();
        shadowOf(app).denyPermissions("android.permission.POST_NOTIFICATIONS");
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
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.microphone", true);
        shadowOf(app).denyPermissions("android.permission.RECORD_AUDIO");
        assertEquals("\"ask\"", bridge.call("android_mic_state", "[]"));
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        assertEquals("\"granted\"", bridge.call("android_mic_state", "[]"));
        bridge.call("android_mic_settings", "[]");
        idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void canGoBackTogglesTheBackCallback() {
        MainActivity activity = launch();
        bridge.call("android_can_go_back", "[false]");
        idle();
        assertFalse(activity.webHost.isEnabled());
        bridge.call("android_can_go_back", "[]");
        idle();
        assertTrue(activity.webHost.isEnabled());
    }

    @Test
    public void devicesReadyAddsAndRemovesTheOngoingItem() {
        bridge.call("android_devices_ready", "[{\"on\":true}]");
        idle();
        BitmapHolder item = (BitmapHolder) OngoingNotifier.itemsByType.get(BitmapKey.DEVICE);
        assertEquals("", item.text);
        assertFalse(item.title.isEmpty());
        bridge.call("android_devices_ready", "[{\"on\":false}]");
        idle();
        assertNull(OngoingNotifier.itemsByType.get(BitmapKey.DEVICE));
    }

    @Test
    public void shareImageWritesTheFileAndOffersIt() {
        MainActivity activity = launch();
        assertEquals("true", bridge.call("android_share_image", "[\"My/Pic?\", \"data:image/png;base64,AAEC\"]"));
        idle();
        File file = new File(activity.getCacheDir(), "shared/MyPic.png");
        assertEquals(3, file.length());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("app.solmeren.files", uri.getAuthority());
    }
}

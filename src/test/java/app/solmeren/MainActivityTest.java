package app.solmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import unnamed.BackendSetup;
import unnamed.Defaults;
import unnamed.ReadyInfo;
import unnamed.WebAppBridge;
import unnamed.WebViewManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        BackendSetup.initialized = false;
        BackendSetup.provider.setValue(Defaults.INSTANCE);
        WebViewManager.webView = null;
    }

    private static void webViewVersion(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.webview";
        info.versionName = versionName;
        ShadowWebView.setCurrentWebViewPackage(info);
    }

    /** Runs the main looper until the page is loaded, or 10 s pass. */
    private static String awaitPage() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            WebView view = WebViewManager.webView;
            if (view != null && shadowOf(view).getLastLoadedUrl() != null) return shadowOf(view).getLastLoadedUrl();
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void launchOpensTheBackendPage() throws Exception {
        webViewVersion("124.0.6367.0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String loaded = awaitPage();
        ReadyInfo info = BackendSetup.getBackendInstance();
        assertNotNull(info);
        assertEquals(info.url, loaded);
        assertTrue(loaded.contains("token=" + info.token));
        assertSame(WebAppBridge.INSTANCE, shadowOf(WebViewManager.webView).getJavascriptInterface("SolmerenAndroid"));
        assertEquals(5, activity.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
        String page;
        try (InputStream in = new URL(loaded).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page.contains("Solmeren"));
        System.out.println("process: " + Application.getProcessName());
        System.out.println("backend: " + info.base);
        System.out.println("screen loaded: " + loaded);
        System.out.println("page: " + page);
    }

    @Test
    public void anOldWebViewShowsItsMessageAndStartsNoBackend() {
        webViewVersion("110.0.5481.0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(android.R.id.content).findViewWithTag("solmeren-message"));
        assertNull(WebViewManager.webView);
        assertTrue(!BackendSetup.initialized);
    }
}

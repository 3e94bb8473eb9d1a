/*
 * Robolectric tests that drive MainActivity from launch to the running page. They check that the
 * backend starts and the WebView loads its tokened URL, and that an old WebView or a failed start
 * shows a message with a retry. They also check that intents and shortcuts reach the page through
 * WebAppBridge slots, that memory trims, pauses and window insets reach the backend or page, and
 * they test the splash hold and the unhandled-key search on their own. The tests share static
 * state in BackendSetup, WebViewManager and WebAppBridge, which setUp resets before each one. Work
 * runs on the main looper and on threads outside it, so tests alternate looper idles with short
 * sleeps.
 */
package app.solmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.json.JSONObject.quote;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import org.json.JSONObject;

import unnamed.AppUtils2;
import unnamed.BackendSetup;
import unnamed.BackendStarting;
import unnamed.ReadyInfo;
import unnamed.SplashCondition;
import unnamed.StartupFailure;
import unnamed.UnhandledKeyDispatcher;
import unnamed.WebAppBridge;
import unnamed.WebViewManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        // Static state can carry over between tests, so each test begins with no backend marked
        // started, no WebView and empty link and route slots. The provider goes back to
        // BackendStarting, so a StartupFailure left by an earlier test is not read as this test's
        // result.
        BackendSetup.initialized = false;
        BackendSetup.provider.setValue(BackendStarting.INSTANCE);
        WebViewManager.webView = null;
        WebAppBridge.pendingLink = null;
        WebAppBridge.pendingRoute = null;
    }

    /** Installs a WebView package of this version, as the app's version checks read it. */
    static void webViewVersion(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.webview";
        info.versionName = versionName;
        // The tests use a 124.x package as a WebView the app accepts, and a 110.x package as one
        // it turns away with its message screen.
        ShadowWebView.setCurrentWebViewPackage(info);
    }

    /** Runs the main looper until the page is loaded, or 10 s pass. */
    private static String awaitPage() throws InterruptedException {
        // 200 rounds with a 50 ms sleep give the 10 s. The sleep lets work done off the main
        // thread finish before the next idle runs what it posted. The method returns the first
        // non-null last-loaded URL, and null means the caller's asserts fail.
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
        // setup() runs create, start and resume, which starts the backend and builds the WebView.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String loaded = awaitPage();
        ReadyInfo info = BackendSetup.getBackendInstance();
        assertNotNull(info);
        assertEquals(info.url, loaded);
        // The backend's token travels as a query parameter of the URL the WebView was given.
        assertTrue(loaded.contains("token=" + info.token));
        assertSame(WebAppBridge.INSTANCE, shadowOf(WebViewManager.webView).getJavascriptInterface("SolmerenAndroid"));
        // Launch publishes five dynamic shortcuts; the intent test below uses the one with id
        // "stats".
        assertEquals(5, activity.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
        String page;
        // Fetching the same URL over a plain connection shows the backend serves a real page, not
        // just an address.
        try (InputStream in = new URL(loaded).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page.contains("Solmeren"));
        // These lines are printed for reading the test log and assert nothing.
        System.out.println("process: " + Application.getProcessName());
        System.out.println("backend: " + info.base);
        System.out.println("screen loaded: " + loaded);
        System.out.println("page: " + page);
    }

    @Test
    public void anOldWebViewShowsItsMessageAndStartsNoBackend() {
        // With a 110.x WebView the activity shows the view tagged "solmeren-message", creates no
        // WebView and leaves BackendSetup.initialized false.
        webViewVersion("110.0.5481.0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(android.R.id.content).findViewWithTag("solmeren-message"));
        assertNull(WebViewManager.webView);
        assertTrue(!BackendSetup.initialized);
    }

    @Test
    public void aBackendThatFailsShowsItsReasonAndItsRetryStartsItAgain() throws Exception {
        webViewVersion("124.0.6367.0");
        // A file where the bundle folder belongs makes the backend start fail.
        File bundle = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bundle");
        // createNewFile returns false if the path already exists, so this also proves the files
        // dir started without it.
        assertTrue(bundle.createNewFile());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup message = null;
        // Polls like awaitPage, but stops once the message view appears instead of waiting for a
        // loaded URL.
        for (int i = 0; i < 200 && message == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            message = activity.findViewById(android.R.id.content).findViewWithTag("solmeren-message");
        }
        assertNotNull(message);
        // After a failed start the provider holds a StartupFailure, and its reason is the text of
        // the message's first child.
        String reason = ((StartupFailure) BackendSetup.provider.getValue()).reason;
        assertEquals(reason, ((TextView) message.getChildAt(0)).getText().toString());
        // The WebView is built even on failure, but it has loaded nothing.
        assertNull(shadowOf(WebViewManager.webView).getLastLoadedUrl());

        // With the blocking file gone the next start can succeed. The message's second child is
        // the retry button, whose click starts the backend again.
        assertTrue(bundle.delete());
        ((Button) message.getChildAt(1)).performClick();
        String loaded = awaitPage();
        assertEquals(BackendSetup.getBackendInstance().url, loaded);
        // After the retry the message view is gone from the activity that WebViewManager reports
        // as current.
        assertNull(WebViewManager.getCurrentActivity().findViewById(android.R.id.content).findViewWithTag("solmeren-message"));
    }

    /** What the page's open hook would collect, after checking the hook was called when asked. */
    private static String take(String what, boolean opened) {
        // Idling first runs the intent handling the activity posted.
        shadowOf(Looper.getMainLooper()).idle();
        // With opened set, the last script the WebView ran must be the guarded call of
        // window.__solmerenOpen, which tells the page to collect its slots.
        if (opened) assertEquals("window.__solmerenOpen && window.__solmerenOpen()",
                shadowOf(WebViewManager.webView).getLastEvaluatedJavascript());
        // Running an empty script overwrites the last evaluated script, so the next take with
        // opened set passes only if a new open call follows.
        WebViewManager.webView.evaluateJavascript("", null);
        // The bridge returns the slot as JSON: a quoted string such as "\"/stats\"", or "null"
        // when nothing is there.
        return WebAppBridge.INSTANCE.call("android_take_" + what, "[]");
    }

    @Test
    public void intentsReachThePageOnLaunchAndThroughNewIntent() {
        webViewVersion("124.0.6367.0");
        // A launch intent with action app.solmeren.ROUTE and a "route" extra fills the route slot.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent("app.solmeren.ROUTE").putExtra("route", "/liked")).setup();
        // On launch onResume's event follows the open call, so only the slot is read here.
        assertEquals(quote("/liked"), take("route", false));

        // The published shortcuts open their routes.
        Intent stats = controller.get().getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                .filter(s -> s.getId().equals("stats")).findFirst().get().getIntent();
        // Delivering the shortcut's own intent through onNewIntent must give the "/stats" route
        // and trigger the open call.
        controller.newIntent(stats);
        assertEquals(quote("/stats"), take("route", true));

        controller.newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "hear this https://music.example/w?v=1 now"));
        assertEquals(quote("https://music.example/w?v=1"), take("link", true));
        // A VIEW intent's data URI becomes the link as it is.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/track/abc")));
        assertEquals(quote("https://example.org/track/abc"), take("link", true));

        // Text without a link, a ROUTE without its extra and other actions leave the slots empty.
        controller.newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "no link here"));
        controller.newIntent(new Intent("app.solmeren.ROUTE"));
        // EDIT is not one of the handled actions, even with a URL as data.
        controller.newIntent(new Intent(Intent.ACTION_EDIT, Uri.parse("https://music.example/x")));
        assertEquals("null", take("link", false));
        assertEquals("null", take("route", false));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void trimMemoryReachesTheBackendsTrim() throws Exception {
        webViewVersion("124.0.6367.0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(awaitPage());
        // The stand-in backend's page cache, which "trim" empties.
        Field instance = Class.forName("com.chaquo.python.HostModule").getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Field cacheField = instance.getType().getDeclaredField("cache");
        cacheField.setAccessible(true);
        Map<String, byte[]> cache = (Map<String, byte[]>) cacheField.get(instance.get(null));
        // A marker entry shows whether a trim has run, since the cache may be empty on its own.
        cache.put("/marker", new byte[0]);

        // RUNNING_MODERATE must not trim. The 300 ms sleep gives a trim that would run off the
        // main thread time to do so before the marker is checked.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        Thread.sleep(300);
        assertTrue(cache.containsKey("/marker"));
        // RUNNING_LOW does trim, but not at once, so the test polls up to 5 s for the cache to
        // empty.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        for (int i = 0; i < 100 && !cache.isEmpty(); i++) Thread.sleep(50);
        assertTrue(cache.isEmpty());
    }

    @Test
    public void pauseTellsThePageOnlyWhileItsMicListensAndScriptResultsNeedNoCallback() {
        webViewVersion("124.0.6367.0");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs the resume event that setup() queued for the page.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView page = shadowOf(WebViewManager.webView);
        // The WebView hands back the result of a script given with no callback.
        assertEquals("window.dispatchEvent(new Event('solmeren:app-resumed'))", page.getLastEvaluatedJavascript());
        // Calling back the recorded callback with "true" must complete without error.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("true");

        // The page reports its microphone as listening through the bridge.
        WebAppBridge.INSTANCE.call("android_mic_listening", "[true]");
        // With the mic listening, pausing the activity sends the page the app-hidden event, and
        // the two asserts below check the flags left after that pause.
        screen.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.dispatchEvent(new Event('solmeren:app-hidden'))", page.getLastEvaluatedJavascript());
        assertFalse(AppUtils2.ready);
        assertTrue(WebViewManager.resumed);

        // After the resume the page gets app-resumed again. The later pause leaves that as the
        // last script, so a pause without a listening mic sends the page nothing.
        screen.resume().pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.dispatchEvent(new Event('solmeren:app-resumed'))", page.getLastEvaluatedJavascript());
    }

    /**
     * xxhdpi gives a density of 3, so each CSS pixel is three device pixels.
     */
    @Config(qualifiers = "xxhdpi")
    @Test
    public void theScreensInsetsReachThePageInCssPixels() throws Exception {
        webViewVersion("124.0.6367.0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WindowInsetsCompat.Builder insets = new WindowInsetsCompat.Builder();
        // A 73 px status bar gives "24px", because 73 / 3 = 24.33 drops its fraction. The 144 px
        // navigation bar gives 144 / 3 = 48.
        insets.setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 73, 0, 0));
        insets.setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 144));
        // The insets are dispatched to the activity's frame, and the bridge's android_screen call
        // reports what the frame received.
        ViewCompat.dispatchApplyWindowInsets(activity.frame, insets.build());
        JSONObject screen = new JSONObject(WebAppBridge.INSTANCE.call("android_screen", "[]"));
        assertEquals("24px", screen.getString("top"));
        assertEquals("48px", screen.getString("bottom"));
        assertEquals("0px", screen.getString("left"));

        // Landscape: the bars move to the side.
        insets = new WindowInsetsCompat.Builder();
        // A 126 px right inset gives 126 / 3 = 42, reported as "right".
        insets.setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 126, 0));
        ViewCompat.dispatchApplyWindowInsets(activity.frame, insets.build());
        screen = new JSONObject(WebAppBridge.INSTANCE.call("android_screen", "[]"));
        assertEquals("42px", screen.getString("right"));
        assertEquals("0px", screen.getString("top"));
    }

    @Test
    public void aFirstRunHoldsTheSystemSplashLonger() {
        long now = SystemClock.uptimeMillis();
        // Both conditions start at the same uptime and differ only in the first-run flag.
        SplashCondition firstRun = new SplashCondition(null, true, now);
        SplashCondition laterStart = new SplashCondition(null, false, now);
        // idleFor moves the looper clock, which SystemClock.uptimeMillis follows, 2000 ms ahead. A
        // first run is still held at that point, while a later start has already let go.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        assertTrue(firstRun.shouldKeepOnScreen());
        assertFalse(laterStart.shouldKeepOnScreen());
        // An old WebView lets go at once so its message shows.
        assertFalse(new SplashCondition("com.android.webview", true, SystemClock.uptimeMillis()).shouldKeepOnScreen());
    }

    @Test
    public void anUnhandledKeyFindsTheTrackedViewWhoseListenerTakesIt() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(app);
        View child = new View(app);
        parent.addView(child);
        ArrayList<ViewCompat.OnUnhandledKeyEventListenerCompat> listeners = new ArrayList<>();
        // The listener takes only KEYCODE_A, so a B press finds no target.
        listeners.add((view, event) -> event.getKeyCode() == KeyEvent.KEYCODE_A);
        // The dispatcher reads a view's listeners from this tag id, so a list stored under any
        // other key would not be seen.
        child.setTag(R.id.tag_unhandled_key_listeners, listeners);
        UnhandledKeyDispatcher dispatcher = new UnhandledKeyDispatcher();
        // Both views must be in trackedViews for the search to visit them; the values are not read
        // by this test.
        dispatcher.trackedViews = new WeakHashMap();
        dispatcher.trackedViews.put(parent, 1);
        dispatcher.trackedViews.put(child, 1);
        // Starting at the parent, the search returns the child because its listener returned true.
        // With B no listener takes the key, and the result is null.
        assertSame(child, dispatcher.findUnhandledKeyTarget(parent, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertNull(dispatcher.findUnhandledKeyTarget(parent, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B)));
    }
}

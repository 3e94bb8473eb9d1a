/*
 * Tests the sign-in screen under Robolectric, from the page's request to the answer the page
 * receives. Each test starts the main screen and has the page ask for sign-in through the bridge.
 * It then builds the sign-in screen from the intent that request started, drives its web view
 * client by hand, and reads the reply script evaluated in the shared web view. setUp resets static
 * state that outlives a single test: the backend flag and provider, the shared web view, the
 * pending sign-in callback and all cookies. Replies are told apart by the call id passed to
 * callAsync.
 */
package app.solmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.BackendSetup;
import unnamed.BackendStarting;
import unnamed.WebAppBridge;
import unnamed.WebViewManager;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Host whose page start ends the flow; whether it carries a cookie decides signed in or signed
     * out.
     */
    private static final String MUSIC = "https://music.youtube.com";
    private MainActivity main;

    @Before
    public void setUp() throws InterruptedException {
        BackendSetup.initialized = false;
        BackendSetup.provider.setValue(BackendStarting.INSTANCE);
        WebViewManager.webView = null;
        SignInActivity.pendingCallback = null;
        CookieManager.getInstance().removeAllCookies(null);
        MainActivityTest.webViewVersion("124.0.6367.0");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 200 rounds of 50 ms, about 10 s, draining the main looper each round, until
        // the main screen has made its web view and loaded a URL. The reply helper reads scripts
        // from that view, so it must exist. A timeout does not fail here; later assertions do.
        for (int i = 0; i < 200 && (WebViewManager.webView == null
                || shadowOf(WebViewManager.webView).getLastLoadedUrl() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The page asks for sign-in as it does through the bridge; the started screen is built from that intent. */
    private ActivityController<SignInActivity> signIn(String id) {
        WebAppBridge.INSTANCE.callAsync(id, "account_sign_in", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each call sees only the
        // activity its own request started.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SignInActivity.class, next).setup();
    }

    /** Waits up to 10 s for the page's reply hook to be called for id, and returns that script. */
    private static String reply(String id) throws InterruptedException {
        String js = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            js = shadowOf(WebViewManager.webView).getLastEvaluatedJavascript();
            // The reply script passes the id as its first quoted argument followed by a comma and
            // space. Matching on that shape keeps "c1" from matching a reply to "c10".
            if (js != null && js.contains("(\"" + id + "\", ")) return js;
            Thread.sleep(50);
        }
        // On timeout this returns the last script seen, which may be null or another id's reply.
        // The caller's contains check then fails, or throws on null.
        return js;
    }

    @Test
    public void signInHandsTheSessionToTheBackendAndCloses() throws Exception {
        SignInActivity activity = signIn("s1").get();
        WebView view = activity.webView;
        // The login page is opened with the music host, URL-encoded, as its continue target.
        assertEquals("https://accounts.google.com/ServiceLogin?service=youtube&continue=https%3A%2F%2Fmusic.youtube.com%2F",
                shadowOf(view).getLastLoadedUrl());

        // The run gives the page's done signal: the flow lands on the music host with its cookie set.
        CookieManager.getInstance().setCookie(MUSIC, "SAPISID=abc");
        // Calling onPageStarted on the client directly replays the navigation that the real web
        // view would report.
        shadowOf(view).getWebViewClient().onPageStarted(view, MUSIC + "/", null);
        assertEquals("music.youtube.com", activity.hostView.getText().toString());
        assertEquals(View.VISIBLE, activity.doneOverlay.getVisibility());
        String js = reply("s1");
        assertTrue(js, js.contains("\"signed_in\":true"));
        // Advancing the looper clock by 800 ms lets the delayed close run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDoneSignalWithoutCookieAnswersSignedOut() throws Exception {
        SignInActivity activity = signIn("s2").get();
        // No cookie is set in this test, so the same done signal yields signed_in false.
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, MUSIC + "/", null);
        assertTrue(reply("s2").contains("\"signed_in\":false"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeAndBackCancelAndAnswerThePage() throws Exception {
        ActivityController<SignInActivity> controller = signIn("c1");
        SignInActivity activity = controller.get();
        ArrayList<View> close = new ArrayList<>();
        // The close button is found by its content description "Close", so changing that text
        // breaks this lookup.
        activity.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        assertTrue(activity.isFinishing());
        // The reply is read only after the lifecycle has run through destroy. A user cancel
        // answers with an empty error string.
        controller.pause().stop().destroy();
        assertTrue(reply("c1").contains("{\"signed_in\":false,\"error\":\"\"}"));

        SignInActivity second = signIn("c2").get();
        assertFalse(second.isFinishing());
        second.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(second.isFinishing());
        // A new sign-in settles the one still waiting.
        signIn("c3");
        // The second screen was finished but never destroyed, so its request is still waiting
        // until c3 arrives.
        assertTrue(reply("c2").contains("\"signed_in\":false"));
    }

    @Test
    public void clearSessionRemovesTheCookies() throws Exception {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(MUSIC, "SAPISID=abc");
        cookies.setCookie("https://accounts.google.com", "SID=def");
        WebAppBridge.INSTANCE.callAsync("x1", "account_clear_session", "[]");
        // Clearing the session answers with a bare true, so the script ends with the id and true.
        assertTrue(reply("x1").endsWith("(\"x1\", true)"));
        // getCookie may give null, and concatenation turns that into the text "null", which still
        // passes the contains checks.
        String left = cookies.getCookie(MUSIC) + cookies.getCookie("https://accounts.google.com");
        assertFalse(left, left.contains("abc") || left.contains("def"));
    }
}

/*
 * Builds an in-app sign-in screen entirely in code, with no layout XML. It is a WebView opened on
 * the Google sign-in page, with a toolbar above it and two full-screen status overlays stacked
 * over it. Every colour, the window theme and the system-bar icon style come from the isDark flag,
 * which is fixed when the activity is constructed. onCreate assembles the views, optionally moves
 * the WebView into its own browser profile, registers a callback and then loads the page.
 * onDestroy reports a null result through pendingCallback if the flow never finished, then
 * destroys the WebView.
 */
package app.solmeren;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.WeakHashMap;

import kotlin.jvm.functions.Function0;

import org.chromium.support_lib_boundary.ProfileBoundaryInterface;
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;

import unnamed.AppUtils2;
import unnamed.ActionDispatcher;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.activity.ComponentActivity;
import unnamed.ClickAdapter;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;
import androidx.webkit.internal.ApiFeature;
import androidx.webkit.WebViewFeature;
import unnamed.JsResultHandler;
import androidx.webkit.internal.WebViewGlueCommunicator;
import androidx.webkit.internal.WebViewProviderAdapter;
import unnamed.SignInAction;
import unnamed.SignInPageClient;
import unnamed.SignInProgressClient;
import unnamed.SignInReadyCallback;
import androidx.webkit.internal.WebViewFeatureInternal;
import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;
import unnamed.ViewCache;

/**
 * In-app Google sign-in for YouTube Music.
 *
 * A WebView on accounts.google.com below a small toolbar, with status overlays
 * (failed / done) and a theme-aware chrome.
 */
public final class SignInActivity extends ComponentActivity {

    /** Result callback; cleared and invoked with null when the activity is destroyed unfinished. */
    public static JsResultHandler pendingCallback = null;

    /**
     * Assigned at the end of onCreate and nulled again in onDestroy after destroy(), so any code
     * reaching it later must expect null.
     */
    public WebView webView;
    /**
     * Kept in a field so the host label can be changed after the toolbar is built; it starts as
     * the fixed sign-in host.
     */
    public TextView hostView;
    /**
     * Range 0..100, set in onCreate; it is a 3dp strip placed under the toolbar.
     */
    public ProgressBar progressBar;
    /**
     * Both overlays start GONE and sit above the WebView in the same FrameLayout, so showing one
     * covers the page.
     */
    public LinearLayout failedOverlay;
    public LinearLayout doneOverlay;
    /**
     * Once true, onDestroy skips delivering the null result, so the pending callback is answered
     * at most once through this path.
     */
    public boolean finished = false;

    /**
     * Read once from MainActivity at construction and never changed, so a theme switch only shows
     * up in a new instance.
     */
    public final boolean isDark;

    public SignInActivity() {
        isDark = MainActivity.darkByDefault;
    }

    /**
     * WindowInsetsControllerCompat picks the newest implementation the device's API level allows;
     * for example, SDK 33 gets the API 30 one and anything below 26 gets the default.
     */
    private WindowInsetsControllerCompat createBarsController(Window window) {
        return new WindowInsetsControllerCompat(window, window.getDecorView());
    }

    /**
     * Converts dp to raw pixels by truncating, not rounding; at density 2.75, 48dp gives 132px,
     * and at density 1.5, 3dp gives 4px.
     */
    public final int toPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Muted grey used for secondary text and icons, lighter in dark mode so it stays readable on
     * the dark background.
     */
    public final int getSecondaryColor() {
        return Color.parseColor(isDark ? "#9AA0A6" : "#5F6368");
    }

    /**
     * Builds a borderless toolbar button with the theme's ripple and a tint matching the title
     * colour; the description string gives it an accessibility label, since it has no visible
     * text.
     */
    public final ImageButton createIconButton(final int iconRes, final int descRes, final Function0 action) {
        ImageButton b = new ImageButton(this);
        b.setImageResource(iconRes);
        b.setImageTintList(ColorStateList.valueOf(
                Color.parseColor(isDark ? "#E8EAED" : "#1F1F1F")));
        b.setContentDescription(getString(descRes));
        TypedValue tv = new TypedValue();
        b.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, tv, true);
        b.setBackgroundResource(tv.resourceId);
        b.setOnClickListener(new ClickAdapter(action, (byte) 1));
        return b;
    }

    /**
     * Returns a vertical, centred card that starts GONE. It is clickable so that, while visible,
     * it consumes touches instead of letting them reach the WebView underneath. A null action
     * marks a success card: the icon takes the accent colour rather than grey, and no button is
     * added.
     */
    public final LinearLayout createStatusOverlay(int iconRes, int titleRes, int bodyRes,
                                                  int actionRes, SignInAction action) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(toPx(32), toPx(32), toPx(32), toPx(32));
        box.setBackgroundColor(isDark ? Color.parseColor("#1F1F1F") : Color.WHITE);
        box.setClickable(true);
        box.setVisibility(View.GONE);

        ImageView icon = new ImageView(box.getContext());
        icon.setImageResource(iconRes);
        icon.setImageTintList(ColorStateList.valueOf(
                action == null ? getColor(R.color.solmeren_accent) : getSecondaryColor()));
        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(toPx(56), toPx(56));
        iconParams.bottomMargin = toPx(16);
        box.addView(icon, iconParams);

        TextView title = new TextView(box.getContext());
        title.setText(titleRes);
        title.setTextColor(isDark ? Color.parseColor("#E8EAED") : Color.parseColor("#1F1F1F"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        title.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        box.addView(title);

        // A zero resource id means no body text; the done overlay passes 0 here.
        if (bodyRes != 0) {
            TextView body = new TextView(box.getContext());
            body.setText(bodyRes);
            body.setTextColor(getSecondaryColor());
            body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            body.setGravity(Gravity.CENTER);
            body.setPadding(0, toPx(8), 0, 0);
            box.addView(body);
        }

        // The button appears only when both a label and an action are supplied; either one alone
        // is ignored.
        if (actionRes != 0 && action != null) {
            Button button = new Button(box.getContext());
            button.setText(actionRes);
            button.setAllCaps(false);
            button.setTextColor(Color.parseColor("#0B0B0B"));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            button.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
            // Removing the state-list animator drops the default press elevation, so the flat pill
            // keeps its look.
            button.setStateListAnimator(null);
            GradientDrawable pill = new GradientDrawable();
            // A 26dp radius is half the 52dp button height, which rounds the ends into a pill.
            pill.setCornerRadius(toPx(26));
            pill.setColor(getColor(R.color.solmeren_accent));
            button.setBackground(pill);
            button.setPadding(toPx(28), 0, toPx(28), 0);
            button.setOnClickListener(new ClickAdapter(action, (byte) 2));
            LinearLayout.LayoutParams buttonParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, toPx(52));
            buttonParams.topMargin = toPx(24);
            box.addView(button, buttonParams);
        }

        return box;
    }

    /**
     * Builds the view tree top to bottom: toolbar (60dp), progress strip (3dp), 1px separator,
     * then a weighted frame holding the WebView and both overlays. The callback is registered
     * before the one loadUrl call at the end.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Match our theme before the decor view is created so the system bars relayout once.
        setTheme(isDark ? android.R.style.Theme_Material_NoActionBar : android.R.style.Theme_Material_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        Window window = getWindow();
        // getDecorView installs the window's decor view if it does not exist yet, so the bars
        // controller works on a fully set-up window.
        window.getDecorView();
        // Tint the system bars to match the chrome below.
        WindowInsetsControllerCompat controller = createBarsController(window);
        // Light bars mean dark icons, which are needed on the white light-mode chrome and wrong on
        // the dark one.
        controller.setAppearanceLightStatusBars(!this.isDark);
        controller.setAppearanceLightNavigationBars(!this.isDark);

        LinearLayout shell = new LinearLayout(this);
        shell.setOrientation(LinearLayout.VERTICAL);
        shell.setBackgroundColor(isDark ? Color.parseColor("#1F1F1F") : Color.WHITE);
        setContentView(shell);

        // Toolbar: close | title + host | reload.
        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.setPadding(toPx(4), 0, toPx(4), 0);
        ImageButton closeButton = createIconButton(R.drawable.ic_signin_close,
                R.string.sign_in_close,
                new SignInAction(this, (byte) 0));
        toolbar.addView(closeButton, new LinearLayout.LayoutParams(toPx(48), toPx(48)));

        LinearLayout titleColumn = new LinearLayout(this);
        titleColumn.setOrientation(LinearLayout.VERTICAL);
        titleColumn.setPadding(toPx(8), 0, toPx(8), 0);
        TextView title = new TextView(this);
        title.setText(getString(R.string.sign_in_title));
        title.setTextColor(isDark ? Color.parseColor("#E8EAED") : Color.parseColor("#1F1F1F"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        title.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        titleColumn.addView(title);
        LinearLayout hostRow = new LinearLayout(this);
        hostRow.setOrientation(LinearLayout.HORIZONTAL);
        hostRow.setGravity(Gravity.CENTER_VERTICAL);
        ImageView lock = new ImageView(this);
        lock.setImageResource(R.drawable.ic_signin_lock);
        lock.setImageTintList(ColorStateList.valueOf(getSecondaryColor()));
        lock.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        LinearLayout.LayoutParams lockParams = new LinearLayout.LayoutParams(toPx(12), toPx(12));
        lockParams.setMarginEnd(toPx(4));
        hostRow.addView(lock, lockParams);
        TextView host = new TextView(this);
        host.setText("accounts.google.com");
        host.setTextColor(getSecondaryColor());
        host.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f);
        host.setMaxLines(1);
        host.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        this.hostView = host;
        hostRow.addView(host);
        titleColumn.addView(hostRow);
        // Zero width with weight 1 lets the title column take all space left between the two fixed
        // 48dp buttons.
        toolbar.addView(titleColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ImageButton reloadButton = createIconButton(R.drawable.ic_signin_reload,
                R.string.sign_in_reload,
                new SignInAction(this, (byte) 1));
        toolbar.addView(reloadButton, new LinearLayout.LayoutParams(toPx(48), toPx(48)));
        shell.addView(toolbar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, toPx(60)));

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgressTintList(ColorStateList.valueOf(getColor(R.color.solmeren_accent)));
        // Colour 0 is fully transparent, so only the filled part of the progress bar is drawn.
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(0));
        shell.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, toPx(3)));

        // Hairline separator.
        View separator = new View(this);
        separator.setBackgroundColor(Color.parseColor(isDark ? "#3C4043" : "#E0E0E0"));
        // Height 1 is one raw pixel, not dp, so the hairline stays one pixel thick at every
        // density.
        shell.addView(separator, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));

        FrameLayout contentFrame = new FrameLayout(this);
        // Zero height with weight 1 gives the content frame whatever vertical space the
        // fixed-height rows above leave.
        shell.addView(contentFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        ActionDispatcher shellListener = new ActionDispatcher((byte) 22);
        ViewCompat.setOnApplyWindowInsetsListener(shell, shellListener);

        // The profile must be assigned before the WebView loads anything, so this block runs ahead
        // of the settings and loadUrl below.
        WebView wv = new WebView(this);
        // Keep the sign-in session in its own WebView profile where that is supported.
        if (WebViewFeature.isFeatureSupported("MULTI_PROFILE")) {
            ProfileStoreBoundaryInterface profileStore = WebViewGlueCommunicator.getFactory().getProfileStore();
            ApiFeature.NoFramework multiProfile = WebViewFeatureInternal.MULTI_PROFILE;
            if (!multiProfile.isSupportedByWebView()) {
                throw WebViewFeatureInternal.getUnsupportedOperationException();
            }
            ((ProfileBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(ProfileBoundaryInterface.class,
                    profileStore.getOrCreateProfile("google-sign-in"))).getName();
            if (!multiProfile.isSupportedByWebView()) {
                throw WebViewFeatureInternal.getUnsupportedOperationException();
            }
            WebViewProviderAdapter profileWebView;
            // With caching on, one ProfileWebView is kept per WebView in a WeakHashMap keyed by
            // the view, so the entry does not keep the WebView alive.
            if (ViewCache.cachingEnabled) {
                WeakHashMap cache = ViewCache.adapters;
                profileWebView = (WebViewProviderAdapter) cache.get(wv);
                if (profileWebView == null) {
                    profileWebView = new WebViewProviderAdapter(WebViewGlueCommunicator.getFactory().createWebView(wv));
                    cache.put(wv, profileWebView);
                }
            } else {
                profileWebView = new WebViewProviderAdapter(WebViewGlueCommunicator.getFactory().createWebView(wv));
            }
            profileWebView.setProfileWithName("google-sign-in");
        }
        wv.setBackgroundColor(isDark ? Color.parseColor("#1F1F1F") : Color.WHITE);

        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // Strip the ` wv` marker and the `Version/X` token from the WebView user agent.
        String baseUa = settings.getUserAgentString();
        // For example, "(Linux; Android 14; Pixel; wv) ... Version/4.0 Chrome/..." loses "; wv"
        // here, and replaceAll then removes every "Version/4.0 " including its trailing space.
        String cleanedUa = baseUa.replace("; wv)", ")");
        java.util.regex.Pattern versionWrapper = java.util.regex.Pattern.compile("Version/\\S+ ");
        settings.setUserAgentString(versionWrapper.matcher(cleanedUa).replaceAll(""));

        // Allow third-party cookies in the sign-in WebView.
        AppUtils2.getCookieManager().setAcceptThirdPartyCookies(wv, true);

        wv.setWebChromeClient(new SignInProgressClient(this));

        wv.setWebViewClient(new SignInPageClient(this));

        contentFrame.addView(wv, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Error overlay — full-screen view with a retry button.
        failedOverlay = createStatusOverlay(R.drawable.ic_signin_offline,
                R.string.sign_in_failed_title,
                R.string.sign_in_failed_text,
                R.string.sign_in_retry,
                new SignInAction(this, (byte) 2));
        // Added after the WebView, so in FrameLayout drawing order it lies on top; the done
        // overlay, added next, lies above this one.
        contentFrame.addView(failedOverlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Completion overlay.
        doneOverlay = createStatusOverlay(R.drawable.ic_signin_done,
                R.string.sign_in_done,
                0,
                0,
                null);
        contentFrame.addView(doneOverlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webView = wv;

        // Register the activity-scoped callback before the first navigation.
        getOnBackPressedDispatcher().addCallback(this, new SignInReadyCallback(this));
        wv.loadUrl("https://accounts.google.com/ServiceLogin?service=youtube&continue=https%3A%2F%2Fmusic.youtube.com%2F");
    }

    /**
     * Only the first unfinished destroy answers pendingCallback. The static is read and cleared
     * before invoke, so a handler that sets a new pendingCallback does not have it wiped. The
     * WebView is destroyed before super.onDestroy.
     */
    @Override
    public final void onDestroy() {
        if (!finished) {
            finished = true;
            final JsResultHandler cb = pendingCallback;
            pendingCallback = null;
            if (cb != null) cb.invoke(null);
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}

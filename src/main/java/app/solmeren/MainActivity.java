/*
 * Hosts one WebView that outlives the activity and runs the app's web UI, and feeds it system
 * intents. onCreate checks the installed WebView provider's version; if it is too old, only a
 * message with an update button is shown. Otherwise it starts the backend, reattaches or builds
 * the WebView held in WebViewManager, may add a first-run splash overlay, registers WebHost for
 * back handling and publishes launcher shortcuts. Links and routes from intents are stored on
 * WebAppBridge before the page's open hook is called. Lifecycle callbacks set static flags that
 * other classes read, finish pending update installs and send DOM events telling the page when the
 * app is shown or hidden.
 */
package app.solmeren;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.webkit.WebViewCompat;

import unnamed.JsResultHandler;
import unnamed.LauncherResult;

import unnamed.HoldState;
import unnamed.WebViewManager;
import unnamed.AppUtils;
import unnamed.LinkMatch;
import unnamed.BackendSetup;
import unnamed.WidgetRenderer;
import unnamed.InstallTask;
import unnamed.Task;
import unnamed.UpdateInstaller;
import unnamed.AppUtils2;
import unnamed.ClickAction;
import unnamed.MainTask;
import unnamed.WebViewApi26;
import unnamed.SplashCondition;
import unnamed.PlatformCalls;
import unnamed.ActivityCallback;
import unnamed.SignInCallback;
import unnamed.OngoingNotifier;
import unnamed.ActivityJob;
import unnamed.ShortcutFactory;
import unnamed.WebAppBridge;
import unnamed.WebHost;
import unnamed.SolmerenWebClient;
import unnamed.SolmerenChromeClient;

public final class MainActivity extends ComponentActivity {
    /**
     * Set true in onResume and false in onPause; volatile, so a read on another thread sees the
     * latest write.
     */
    public static volatile boolean resumed;

    public static boolean darkByDefault = true;
    /**
     * When non-null this wins over darkByDefault in applySystemBars.
     */
    public static Boolean darkOverride;

    /**
     * When true, onCreate skips the splash overlay even on a first run.
     */
    public static boolean splashShown;

    /**
     * Painted behind the WebView by applySystemBars.
     */
    public static int backgroundColor = Color.parseColor("#08080A");

    /**
     * Passed to WebHost, but onCreate forces swiping on below API 31.
     */
    public static boolean swipeEnabled = true;

    /**
     * Root content view, created in onCreate; every method here that needs it calls
     * Intrinsics.throwUninitializedPropertyAccessException when it is null, so they must run after
     * onCreate has set it.
     */
    public FrameLayout frame;
    public WebHost webHost;
    /**
     * Non-null only while the splash overlay is on screen; hideSplash clears it.
     */
    public FrameLayout splash;
    /**
     * A download parked while the storage permission is asked; ActivityCallback runs it once the
     * answer arrives.
     */
    public Function0 pendingStorageTask;

    /**
     * All four dispatchers are registered in field initializers, so registration happens while the
     * activity is constructed, before any lifecycle callback runs.
     */
    public final ActivityResultLauncher<String> webPrefs = registerForResult(
            new LauncherResult((byte) 8),
            new ActivityResultContracts.RequestPermission()
    );
    public final ActivityResultLauncher<String> themeStore = registerForResult(
            new LauncherResult((byte) 9),
            new ActivityResultContracts.GetContent()
    );
    public final ActivityResultLauncher<String> storagePermissionLauncher = registerForResult(
            new ActivityCallback(this),
            new ActivityResultContracts.RequestPermission()
    );

    public final ActivityResultLauncher<String> sessionStore = registerForResult(
            new LauncherResult((byte) 10),
            new ActivityResultContracts.RequestPermission()
    );

    /**
     * Registers a launcher; the callback comes first here, the contract second.
     */
    private ActivityResultLauncher<String> registerForResult(ActivityResultCallback callback, ActivityResultContract contract) {
        return registerForActivityResult(contract, callback);
    }

    /**
     * Handles two kinds of intent: the ROUTE action stores its "route" extra in
     * WebAppBridge.pendingRoute, while SEND and VIEW have their first link stored in pendingLink.
     * In both cases the page's window.__solmerenOpen is then called if it exists; a null intent or
     * any other action does nothing.
     */
    public static void handleIntent(Intent intent) {
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "app.solmeren.ROUTE")) {
            String route = intent.getStringExtra("route");
            // A ROUTE intent without a "route" extra returns without falling through to link
            // parsing.
            if (route != null) {
                WebAppBridge.pendingRoute = route;
                WebViewManager.postWebAction("window.__solmerenOpen && window.__solmerenOpen()", null);
                return;
            }
            return;
        }
        String action = intent != null ? intent.getAction() : null;
        // The hashCode test is a quick check before equals; SEND reads the shared text extra, VIEW
        // reads the data URI string, and any other action yields null.
        String text = action != null ? (action.hashCode() == -1173264947 && action.equals("android.intent.action.SEND")) ? intent.getStringExtra("android.intent.extra.TEXT") : (action.hashCode() == -1173171990 && action.equals("android.intent.action.VIEW")) ? intent.getDataString() : null : null;
        if (text != null) {
            // Takes the first http, https, spotify: or solmeren: token up to whitespace; for "play
            // spotify:track:abc now" the link is "spotify:track:abc".
            Matcher matcher = Pattern.compile("(https?://\\S+|spotify:\\S+|dannify://\\S+)").matcher(text);
            // find(0) searches from the start; with no match pendingLink keeps its old value and
            // the page is not called.
            LinkMatch match = !matcher.find(0) ? null : new LinkMatch(matcher, text);
            if (match != null) {
                String link = match.matcher.group();
                WebAppBridge.pendingLink = link;
                WebViewManager.postWebAction("window.__solmerenOpen && window.__solmerenOpen()", null);
            }
        }
    }

    /**
     * Lays a full-screen overlay on top of frame with the message and an optional retry button.
     * The tag check makes a second call a no-op while one overlay is showing, so the first message
     * stays. The column is clickable so touches do not reach the WebView beneath.
     */
    public final void showMessage(final String message, String retry, final Function0 onRetry) {
        FrameLayout root = this.frame;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("frame"); throw null;
        }
        if (root.findViewWithTag("solmeren-message") != null) return;
        // 24dp in pixels; at density 2.0 the padding is 48px.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(this);
        column.setTag("solmeren-message");
        // Vertical orientation with centered content; white text follows.
        column.setOrientation(1);
        column.setGravity(17);
        column.setPadding(pad, pad, pad, pad);
        column.setBackgroundColor(Color.parseColor("#08080A"));
        column.setClickable(true);
        TextView msg = new TextView(column.getContext());
        msg.setText(message);
        msg.setTextColor(-1);
        msg.setTextSize(16.0f);
        msg.setGravity(17);
        column.addView(msg);
        // The button is added only when retry text is given; a click runs onRetry through
        // ClickAction.
        if (retry != null) {
            Button button = new Button(column.getContext());
            button.setText(retry);
            button.setOnClickListener(new ClickAction(onRetry, (byte) 0));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.topMargin = pad;
            column.addView(button, params);
        }
        ViewGroup frame = this.frame;
        if (frame != null) {
            frame.addView(column, new FrameLayout.LayoutParams(-1, -1));
        } else { Intrinsics.throwUninitializedPropertyAccessException("frame"); throw null; }
    }

    public final void applySystemBars() {
        boolean isDark = darkOverride != null ? darkOverride.booleanValue() : darkByDefault;
        Window window = getWindow();
        View decor = window.getDecorView();
        // Picks the bar controller by API level: 35, 30 and 26 have their own, everything older
        // uses the API 21 one.
        WindowInsetsControllerCompat bars = new WindowInsetsControllerCompat(window, decor);
        // In dark mode the light-bar flags are cleared, so bar icons are drawn light on the dark
        // background.
        bars.setAppearanceLightStatusBars(!isDark);
        bars.setAppearanceLightNavigationBars(!isDark);
        FrameLayout frame = this.frame;
        if (frame != null) {
            frame.setBackgroundColor(backgroundColor);
        } else { Intrinsics.throwUninitializedPropertyAccessException("frame"); throw null; }
    }

    /**
     * Clearing splash before the fade makes repeat calls no-ops; the overlay fades for 260ms and
     * is then handed to the end action.
     */
    public final void hideSplash() {
        FrameLayout fading = this.splash;
        if (fading == null) return;
        this.splash = null;
        fading.animate().alpha(0.0f).setDuration(260L).withEndAction(new Task(this, fading, (byte) 3)).start();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(bundle);
        EdgeToEdge.enable(this);
        String outdatedPkg = null;
        PackageInfo pi;
        try {
            // Asks WebViewPackages for the provider first, then falls back to reflection on the
            // hidden WebViewUpdateService; any failure leaves pi null.
            pi = WebViewCompat.getCurrentWebViewPackage(this);
            if (pi == null) {
                try {
                    String name = (String) Class.forName("android.webkit.WebViewUpdateService").getMethod("getCurrentWebViewPackageName", null).invoke(null, null);
                    if (name != null) {
                        pi = getPackageManager().getPackageInfo(name, 0);
                    }
                } catch (ClassNotFoundException e) {
                    // no WebView provider could be asked; treated as unknown
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                } catch (NoSuchMethodException e) {
                }
            }
        } catch (Exception unused) {
            pi = null;
        }
        PackageInfo info = pi;

        // Check version
        if (info == null) {
            // With no provider found, the update offer points at the default Google WebView
            // package.
            outdatedPkg = "com.google.android.webview";
        } else {
            String ver = info.versionName;
            if (ver != null) {
                // The major version is the text before the first dot: "110.0.5481" gives 110,
                // below 111, so its package is offered an update; "124.0.6367" passes. A name that
                // does not parse leaves updatePkg null.
                Integer major = StringsKt.toIntOrNull(StringsKt.substringBefore(ver, '.', ver));
                if (major != null && major.intValue() < 111) outdatedPkg = info.packageName;
            }
        }
        String updatePkg = outdatedPkg;

        // The backend is started only when the WebView is new enough.
        if (updatePkg == null) BackendSetup.startBackend(this);

        SharedPreferences prefs = getSharedPreferences("solmeren-app", MODE_PRIVATE);
        // False until the app has once been ready, so a first run holds the system splash longer
        // and shows the overlay.
        boolean restored = prefs.getBoolean("ready-once", false);

        long now = SystemClock.uptimeMillis();
        // The condition gets the update package, the first-run flag and the start time in uptime
        // milliseconds.
        splashScreen.setKeepOnScreenCondition(new SplashCondition(updatePkg, !restored, now));

        FrameLayout layout = new FrameLayout(this);
        this.frame = layout;
        setContentView(layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PlatformCalls.relaxBarContrast(getWindow());
        }

        applySystemBars();

        ViewGroup frame = this.frame;
        if (frame != null) {
            ActivityCallback callback = new ActivityCallback(this);
            ViewCompat.setOnApplyWindowInsetsListener(frame, callback);
        } else { Intrinsics.throwUninitializedPropertyAccessException("frame"); throw null; }

        // With an old WebView, onCreate stops here: no WebView, webHost, back callback, intent
        // handling or shortcuts are set up.
        if (updatePkg != null) {
            String msg = getString(R.string.webview_old);
            showMessage(msg, getString(R.string.webview_update), new SignInCallback(this, updatePkg, (byte) 0));
            return;
        }

        // The WebView outlives the activity; reuse it and point its context at this activity
        // Weak, so the static holder does not keep a finished activity alive.
        WebViewManager.activityRef = new WeakReference<>(this);
        WebView view = WebViewManager.webView;
        // A surviving WebView gets its context wrapper pointed at this activity and is removed
        // from its old parent, since a view with a parent cannot be added again.
        if (view != null) {
            MutableContextWrapper wrapper = WebViewManager.contextWrapper;
            if (wrapper != null) {
                wrapper.setBaseContext(this);
            }
            ViewParent parent = view.getParent();
            ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (group != null) {
                group.removeView(view);
            }
        } else {
            // Built on a MutableContextWrapper so onDestroy can later swap its context to the
            // application context.
            MutableContextWrapper wrapper = WebViewManager.contextWrapper = new MutableContextWrapper(this);
            WebView.setWebContentsDebuggingEnabled(false);
            view = new WebView(wrapper);
            view.setBackgroundColor(Color.parseColor("#08080A"));
            WebSettings settings = view.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
            // File and content access, automatic windows and multiple windows are off; text zoom
            // is pinned at 100 so the system font scale does not resize the page.
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            settings.setSupportMultipleWindows(false);
            settings.setTextZoom(100);
            settings.setNeedInitialFocus(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WebViewApi26.configure(view);
            }
            // Page scripts reach WebAppBridge under the name SolmerenAndroid.
            view.addJavascriptInterface(WebAppBridge.INSTANCE, "SolmerenAndroid");
            view.setWebViewClient(new SolmerenWebClient());
            view.setWebChromeClient(new SolmerenChromeClient());
            WebViewManager.webView = view;
        }

        FrameLayout webViewParent = this.frame;
        if (webViewParent != null) {
            // Added before the splash overlay, so the overlay, added later to the same
            // FrameLayout, draws above it.
            webViewParent.addView(view, new FrameLayout.LayoutParams(-1, -1));
        } else { Intrinsics.throwUninitializedPropertyAccessException("frame"); throw null; }

        // Splash loading
        if (!restored && !splashShown) {
            float density = getResources().getDisplayMetrics().density;
            FrameLayout fading = new FrameLayout(this);
            fading.setBackgroundColor(Color.parseColor("#08080A"));
            // Clickable, so touches do not reach the WebView while the overlay is up.
            fading.setClickable(true);
            ImageView mark = new ImageView(this);
            mark.setImageResource(R.drawable.splash_icon);
            mark.setImportantForAccessibility(2);
            // A 288dp icon centered in the overlay.
            fading.addView(mark, new FrameLayout.LayoutParams((int) (288 * density), (int) (288 * density), 17));
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(1);
            column.setGravity(1);
            column.setPadding((int) (32 * density), 0, (int) (32 * density), 0);
            TextView title = new TextView(this);
            title.setText(R.string.starting_first);
            title.setTextColor(-1);
            title.setTextSize(2, 17.0f);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setGravity(17);
            column.addView(title);
            TextView sub = new TextView(this);
            sub.setText(R.string.starting_first_more);
            sub.setTextColor(Color.argb(170, 255, 255, 255));
            sub.setTextSize(2, 14.0f);
            sub.setGravity(17);
            sub.setPadding(0, (int) (6 * density), 0, (int) (18 * density));
            column.addView(sub);
            ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            bar.setIndeterminate(true);
            bar.setIndeterminateTintList(ColorStateList.valueOf(getColor(R.color.solmeren_accent)));
            column.addView(bar, new LinearLayout.LayoutParams((int) (140 * density), (int) (4 * density)));
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(-1, -2, 17);
            // With centered gravity, the 190dp top margin moves the text and progress bar below
            // the icon.
            textParams.topMargin = (int) (190 * density);
            fading.addView(column, textParams);
            FrameLayout splashParent = this.frame;
            if (splashParent != null) {
                splashParent.addView(fading, new FrameLayout.LayoutParams(-1, -1));
            } else { Intrinsics.throwUninitializedPropertyAccessException("frame"); throw null; }
            this.splash = fading;
        }

        // Lifecycle-bound scope, created once; a lost compare-and-set race reuses the winner's
        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(this);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityJob(this, null, (byte) 1));
        // Below API 31 swiping is always on, whatever swipeEnabled says.
        boolean swipe = swipeEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
        WebHost nav = new WebHost(view, this, swipe);
        OnBackPressedDispatcher callbacks = getOnBackPressedDispatcher();
        // WebHost is added to the back dispatcher's callbacks together with this activity.
        callbacks.addCallback(this, nav);
        this.webHost = nav;

        // The launching intent is handled here; later ones arrive through onNewIntent.
        handleIntent(getIntent());

        // Each shortcut gets an id, short and long labels, an icon and the route it opens.
        List<ShortcutFactory> shortcuts = CollectionsKt.listOf(
            AppUtils.buildShortcut(this, "search", R.string.shortcut_search, R.string.shortcut_search_long, R.drawable.ic_shortcut_search, "/search"),
            AppUtils.buildShortcut(this, "listen", R.string.shortcut_listen, R.string.widget_listen_label, R.drawable.ic_shortcut_listen, "listen"),
            AppUtils.buildShortcut(this, "liked", R.string.shortcut_liked, R.string.shortcut_liked, R.drawable.ic_shortcut_liked, "/liked"),
            AppUtils.buildShortcut(this, "downloads", R.string.shortcut_downloads, R.string.shortcut_downloads, R.drawable.ic_shortcut_downloads, "/library"),
            AppUtils.buildShortcut(this, "stats", R.string.shortcut_stats, R.string.shortcut_stats, R.drawable.ic_shortcut_stats, "/stats")
        );
        // Any Throwable from publishing is swallowed, so shortcuts cannot abort onCreate.
        try {
            ShortcutFactory.publish(this, shortcuts);
        } catch (Throwable unused) {
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        WebViewManager.updateKeepScreenOn();
        // If onPause set installing while an install flow was waiting, this rechecks install
        // permission, tells the waiting listener once and clears it, then either starts the
        // pending file's install on a new thread or records "permission" in lastError and reports
        // false.
        if (UpdateInstaller.installing) {
            UpdateInstaller.installing = false;
            boolean can = UpdateInstaller.canRequestInstall();
            JsResultHandler listener = UpdateInstaller.listener;
            if (listener != null) {
                UpdateInstaller.listener = null;
                listener.invoke(can);
            }
            if (UpdateInstaller.installer != null) {
                String path = (String) UpdateInstaller.installer.getFirst();
                Function1 onDone = (Function1) UpdateInstaller.installer.getSecond();
                UpdateInstaller.installer = null;
                if (can) {
                    boolean pause = resumed;
                    AppUtils2.startNamedThread("solmeren-install", new InstallTask(new File(path), pause, onDone), 23);
                } else {
                    UpdateInstaller.lastError = "permission";
                    onDone.invoke(Boolean.FALSE);
                }
            }
        }
        // Sent on every resume so the page knows the app is visible again.
        WebViewManager.postWebAction("window.dispatchEvent(new Event('solmeren:app-resumed'))", null);
    }

    @Override
    public final void onStart() {
        super.onStart();
        WebViewManager.resumed = true;
        WidgetRenderer.scheduleRefresh();
        AppUtils2.getApp().getSystemService(NotificationManager.class).cancel(2002);
        try {
            NotificationManagerCompat.from(AppUtils2.getApp()).cancel(null, 1002);
        } catch (Throwable unused) {
        }
        HoldState.reportHold();
        OngoingNotifier.screenOn = true;
        // Removing "spent-at" lets the ongoing notification run again after OngoingService stamped
        // it when foreground time ran out.
        AppUtils2.getApp().getSharedPreferences("solmeren-ongoing", MODE_PRIVATE).edit().remove("spent-at").apply();
        OngoingNotifier.refreshOngoing();
    }

    @Override
    public final void onPause() {
        // Setting installing lets onResume know an install flow was waiting when the user left,
        // for example for the install permission screen.
        resumed = false;
        if (UpdateInstaller.listener != null || UpdateInstaller.installer != null) {
            UpdateInstaller.installing = true;
        }
        // Clearing ready makes the app-hidden event fire once until something sets ready again.
        if (AppUtils2.ready) {
            AppUtils2.ready = false;
            WebViewManager.postWebAction("window.dispatchEvent(new Event('solmeren:app-hidden'))", null);
        }
        super.onPause();
    }

    @Override
    public final void onStop() {
        // The reverse of onStart: the screen is marked off and the ongoing notification refreshed.
        OngoingNotifier.screenOn = false;
        OngoingNotifier.refreshOngoing();
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        Reference ref = WebViewManager.activityRef;
        // Acts only if this activity is still the registered one; if a newer instance has already
        // claimed activityRef, the shared WebView is left alone.
        if ((ref != null ? (Activity) ref.get() : null) == this) {
            WebViewManager.activityRef = null;
            View view = WebViewManager.webView;
            if (view != null) {
                ViewParent parent = view.getParent();
                ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (group != null) {
                    group.removeView(view);
                }
                // Detach the retained WebView from this activity so it is not leaked
                ContextWrapper wrapper = WebViewManager.contextWrapper;
                // The wrapper is moved to the application context only if it still points here, so
                // the retained WebView holds no reference to this destroyed activity.
                if ((wrapper != null ? wrapper.getBaseContext() : null) == this) {
                    MutableContextWrapper current = WebViewManager.contextWrapper;
                    if (current != null) {
                        current.setBaseContext(getApplicationContext());
                    }
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // At trim level 10 and above, MainTask runs on a new thread.
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            new Thread(new MainTask((byte) 0)).start();
        }
    }
}

/*
 * Runs one of many native operations, chosen by the kind byte, on a string argument. The
 * operations cover opening a URI, saving or posting hold values, haptic feedback, sign-in and
 * cookie clearing, and permission or settings requests. They also cover adding a quick-settings
 * tile, sharing text, theme changes, update notices and running script in the WebView. Operations
 * that finish later keep their JsResultHandler in a static slot. Any earlier callback in that slot
 * is settled first, so at most one request per slot is pending.
 */
package unnamed;

import kotlin.Result.Failure;
import android.app.Activity;
import android.app.StatusBarManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.Settings;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.webkit.WebViewFeature;
import androidx.webkit.internal.ApiFeature;
import androidx.webkit.internal.WebViewFeatureInternal;
import androidx.webkit.internal.WebViewGlueCommunicator;

import app.solmeren.ListenTile;
import app.solmeren.MainActivity;
import app.solmeren.OwnerHoldWatch;
import app.solmeren.R;
import app.solmeren.SignInActivity;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.chromium.support_lib_boundary.ProfileBoundaryInterface;
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;

final
public class BridgeTask implements Runnable {

    /**
     * Payload whose meaning depends on kind: a URI, a hold value, a haptic name, a theme word,
     * text to share, a script, or the value passed into a new JsResultHandler.
     */
    public final String argument;
    public final byte kind;

    public BridgeTask(String argument, byte kind) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        String argument = this.argument;
        switch (kind) {
            case 2: {
                Handler handler = WebViewManager.mainHandler;
                Uri uri = Uri.parse(argument);
                // Each getClass() call on a value acts as a null check and throws
                // NullPointerException before any work is done.
                uri.getClass();
                WebViewManager.openExternal(uri);
                return;
            }
            case 0: {
                argument.getClass();
                HoldState.saveHold(argument);
                return;
            }
            case 1:
                OwnerHoldWatch.postChange(argument);
                return;
            case 3: {
                argument.getClass();

                View view = WebViewManager.webView;
                // Without a WebView there is no view for fallback feedback, so the whole case does
                // nothing, not even a custom vibration.
                if (view == null) return;

                int sdk = Build.VERSION.SDK_INT;
                // Set when a custom vibration pattern handled the request.
                boolean handled = false;
                if (sdk >= 31) {
                    Context context = AppUtils2.getApp();
                    Integer hapticSetting;
                    try {
                        // The system haptic setting is treated as enabled (1) when the key is
                        // absent or the read throws.
                        hapticSetting = Settings.System.getInt(context.getContentResolver(),
                                "haptic_feedback_enabled", 1);
                    } catch (Throwable throwable) {
                        hapticSetting = 1;
                    }
                    if (hapticSetting == 0) {
                        // With haptics off, a name that has an entry in the map is marked handled
                        // without vibrating, which skips the fallback; names without an entry
                        // still reach performHapticFeedback below.
                        handled = ((Map) SystemColorPalette.hapticPatterns.getValue()).containsKey(argument);
                    } else {
                        // With haptics on, the map gives this name's steps. A missing entry, a
                        // missing VibratorManager or no vibrator leaves handled false, so the
                        // fallback runs.
                        List entries = (List) ((Map) SystemColorPalette.hapticPatterns.getValue()).get(argument);
                        if (entries != null) {
                            VibratorManager vibratorManager = context.getSystemService(VibratorManager.class);
                            if (vibratorManager != null) {
                                Vibrator vibrator = vibratorManager.getDefaultVibrator();
                                if (vibrator != null && vibrator.hasVibrator()) {
                                    ArrayList primitiveArray = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entries, 10));
                                    Iterator iterator = entries.iterator();

                                    while (iterator.hasNext()) {
                                        primitiveArray.add(Integer.valueOf(((HapticStep) iterator.next()).primitive.intValue()));
                                    }

                                    // Duplicate primitives are dropped before the support check,
                                    // keeping first-seen order; e.g. steps with primitives 1, 7, 1
                                    // check only [1, 7].
                                    int[] primitives = CollectionsKt.toIntArray(CollectionsKt.toList(new LinkedHashSet<>(primitiveArray)));
                                    // If any primitive is unsupported, no composition is built and
                                    // the fallback runs.
                                    if (vibrator.areAllPrimitivesSupported(Arrays.copyOf(primitives, primitives.length))) {

                                        VibrationEffect.Composition composition = VibrationEffect.startComposition();
                                        Iterator stepIterator = entries.iterator();
                                        while (stepIterator.hasNext()) {
                                            HapticStep step = (HapticStep) stepIterator.next();
                                            // Each step adds its primitive with its own scale and
                                            // delay, in list order.
                                            composition.addPrimitive(step.primitive.intValue(),
                                                    step.scale.floatValue(), step.delay.intValue());
                                        }
                                        VibrationEffect effect = composition.compose();
                                        effect.getClass();
                                        boolean vibrated;
                                        try {
                                            // From API 33 the effect plays with
                                            // touch vibration attributes. A throw from either call
                                            // counts as not vibrated, so the fallback still gives
                                            // feedback.
                                            if (Build.VERSION.SDK_INT >= 33) {
                                                vibrator.vibrate(effect, VibrationAttributes.createForUsage(VibrationAttributes.USAGE_TOUCH));
                                            } else {
                                                vibrator.vibrate(effect);
                                            }
                                            vibrated = true;
                                        } catch (Throwable throwable) {
                                            vibrated = false;
                                        }

                                        handled = vibrated;

                                    }
                                }
                            }

                        }
                    }
                }
                // Fall back to the platform haptic feedback constants.
                if (!handled) {

                    // Names not listed produce no feedback. Several names use a newer constant on
                    // higher API levels and an older one otherwise, and gesture-end does nothing
                    // below API 30.
                    switch (argument) {
                        case "tap": {
                            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                            return;
                        }
                        case "toggle-on": {
                            view.performHapticFeedback(Build.VERSION.SDK_INT >= 34
                                    ? HapticFeedbackConstants.TOGGLE_ON : HapticFeedbackConstants.CONTEXT_CLICK);
                            return;
                        }
                        case "toggle-off": {
                            view.performHapticFeedback(Build.VERSION.SDK_INT >= 34
                                    ? HapticFeedbackConstants.TOGGLE_OFF : HapticFeedbackConstants.CLOCK_TICK);
                            return;
                        }
                        case "reject": {
                            view.performHapticFeedback(Build.VERSION.SDK_INT >= 30
                                    ? HapticFeedbackConstants.REJECT : HapticFeedbackConstants.LONG_PRESS);
                            return;
                        }
                        case "long-press": {
                            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            return;
                        }
                        case "confirm":
                            view.performHapticFeedback(Build.VERSION.SDK_INT >= 30
                                    ? HapticFeedbackConstants.CONFIRM : HapticFeedbackConstants.VIRTUAL_KEY);
                            return;
                        case "gesture-end": {
                            if (Build.VERSION.SDK_INT >= 30) {
                                view.performHapticFeedback(HapticFeedbackConstants.GESTURE_END);
                            }
                            return;
                        }
                        case "tick": {
                            view.performHapticFeedback(Build.VERSION.SDK_INT >= 34
                                    ? HapticFeedbackConstants.SEGMENT_TICK : HapticFeedbackConstants.CLOCK_TICK);
                            return;
                        }
                        case "threshold":
                            view.performHapticFeedback(Build.VERSION.SDK_INT >= 34
                                    ? HapticFeedbackConstants.GESTURE_THRESHOLD_ACTIVATE : HapticFeedbackConstants.CONTEXT_CLICK);
                            return;
                    }
                }
                return;
            }
            case 4: {
                JsResultHandler receiver = new JsResultHandler(argument, (byte) 0);
                JsResultHandler previous = SignInActivity.pendingCallback;
                // A sign-in still waiting is settled with null before the new receiver takes the
                // single static slot.
                if (previous != null) { previous.invoke(null); }
                SignInActivity.pendingCallback = receiver;
                Context context = WebViewManager.getCurrentActivity();
                if (context == null) {
                    context = AppUtils2.getApp();
                }
                Intent intent = new Intent(context, SignInActivity.class);
                // When no activity is current, the application context is used, and starting an
                // activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return;
            }
            case 5: {
                JsResultHandler receiver = SignInActivity.pendingCallback;
                JsResultHandler callback = new JsResultHandler(argument, (byte) 5);
                // With multi-profile support, cookies are cleared through a named profile's own
                // cookie manager, and the result arrives later through a JsResultCallback wrapping
                // callback.
                if (WebViewFeature.isFeatureSupported("MULTI_PROFILE")) {
                    ProfileStoreBoundaryInterface profileStore = WebViewGlueCommunicator.getFactory().getProfileStore();
                    ApiFeature.NoFramework multiProfile = WebViewFeatureInternal.MULTI_PROFILE;
                    // Throws the unsupported error when the profile feature gate is unavailable,
                    // even though MULTI_PROFILE was reported supported; the same check repeats
                    // before the cookie manager is read.
                    if (!multiProfile.isSupportedByWebView()) {
                        throw WebViewFeatureInternal.getUnsupportedOperationException();
                    }
                    ProfileBoundaryInterface profile = null;
                    InvocationHandler profileHandler = profileStore.getProfile("google-sign-in");
                    if (profileHandler != null) {
                        profile = (ProfileBoundaryInterface) AppUtils2.newProxy(ProfileBoundaryInterface.class, profileHandler);
                    }

                    if (profile != null) {
                        if (!multiProfile.isSupportedByWebView()) {
                            throw WebViewFeatureInternal.getUnsupportedOperationException();
                        }
                        CookieManager cookieManager = profile.getCookieManager();
                        if (cookieManager != null) {
                            JsResultCallback removeCallback = new JsResultCallback(callback, (byte) 1);
                            cookieManager.removeAllCookies(removeCallback);
                            return;
                        }
                    }
                    // A missing profile or cookie manager leaves nothing to clear, so success is
                    // reported at once.
                    callback.invoke(true);
                } else {
                    // Without multi-profile support, every cookie on four fixed sites is expired
                    // by hand through the default cookie manager.
                    CookieManager cookieManager = CookieManager.getInstance();
                    for (String url : (List<String>) CollectionsKt.listOf(new String[]{"https://music.youtube.com", "https://www.youtube.com", "https://accounts.google.com", "https://www.google.com"})) {
                        String cookie = cookieManager.getCookie(url);
                        if (cookie != null) {
                            char[] cs = new char[]{';'};
                            for (String part : (List<String>) StringsKt.split(cookie, cs, false, 0)) {
                                // Only the cookie name, the trimmed text before '=', is kept;
                                // empty names are skipped.
                                String trim = StringUtils.trim(StringUtils.substringBefore(part, '=')).toString();
                                if (trim.length() == 0) {
                                    continue;
                                }
                                // Each name is overwritten three times: with a Domain attribute
                                // for each of two parent domains, and once without one. For a
                                // cookie string "a=1; b=2" that makes six setCookie calls for that
                                // site.
                                for (String name : (List<String>) CollectionsKt.listOf(new String[]{".youtube.com", ".google.com", ""})) {
                                    // The empty entry adds no Domain part, giving "a=; Max-Age=0;
                                    // Path=/".
                                    String domain = name.length() == 0 ? "" : "; Domain=" + name;
                                    cookieManager.setCookie(url,
                                            trim + "=; " + new StringBuilder("Max-Age=0; Path=/").append(domain).toString());
                                }
                            }
                        }
                    }
                    // Flush to persist
                    cookieManager.flush();
                    callback.invoke(true);
                }
                return;
            }
            case 6: {
                JsResultHandler receiver = new JsResultHandler(argument, (byte) 6);
                // If notifications are already allowed, or the device is below API 33, no request
                // is made and the current state is reported at the end of this case.
                if (!UpdateNotifier.canPostNotifications()) {
                    MainActivity mainActivity = null;
                    if (Build.VERSION.SDK_INT >= 33) {
                        Activity current = WebViewManager.getCurrentActivity();
                        if (current instanceof MainActivity) { mainActivity = (MainActivity)current; }
                        // Without a MainActivity to host the request, false is reported at once.
                        if (mainActivity == null) {
                            receiver.invoke(false);
                            return;
                        }

                        // A previous waiter is answered false before this receiver takes
                        // UpdateNotifier.notificationPermissionWaiter for the open request.
                        JsResultHandler previous = UpdateNotifier.notificationPermissionWaiter;
                        if (previous != null) {
                            previous.invoke(false);
                        }
                        UpdateNotifier.notificationPermissionWaiter = receiver;
                        if (Build.VERSION.SDK_INT >= 33) {
                            mainActivity.webPrefs
                                    .launch("android.permission.POST_NOTIFICATIONS");
                            return;
                        } else {
                            UpdateNotifier.notificationPermissionWaiter = null;
                            receiver.invoke(true);
                            return;
                        }
                    }
                }
                receiver.invoke(UpdateNotifier.canPostNotifications());
                return;
            }
            case 7: {
                JsResultHandler receiver = new JsResultHandler(argument, (byte) 3);
                // Replies true at once when install requests are already allowed.
                if (UpdateInstaller.canRequestInstall()) {
                    receiver.invoke(true);
                    return;
                }
                JsResultHandler previous = UpdateInstaller.listener;
                if (previous != null) { previous.invoke(false); }
                // The receiver waits in UpdateInstaller.listener, and the installing flag is
                // reset, before the settings screen is opened.
                UpdateInstaller.listener = receiver;
                UpdateInstaller.installing = false;

                if (UpdateInstaller.openInstallSettings()) {
                    return;
                }
                // If the settings screen cannot be opened, the slot is cleared and false is
                // reported, so the receiver is not left waiting.
                UpdateInstaller.listener = null;
                receiver.invoke(false);
                return;
            }
            case 8: {
                JsResultHandler receiver = new JsResultHandler(argument, (byte) 2);
                Context context = AppUtils2.getApp();
                // Replies with strings such as "granted", unlike cases 6 and 7, which reply with
                // booleans.
                int permissionState = context.checkSelfPermission("android.permission.RECORD_AUDIO");
                if (permissionState == PackageManager.PERMISSION_GRANTED) {
                    receiver.invoke("granted");
                    return;
                }
                MainActivity mainActivity = null;
                Activity current = WebViewManager.getCurrentActivity();
                if (current instanceof MainActivity) { mainActivity = (MainActivity) current; }
                // With no MainActivity to launch the request, the current state from
                // getMicPermissionState is reported instead.
                if (mainActivity == null) {
                    receiver.invoke(AppUtils2.getMicPermissionState());
                    return;
                }

                // A previous waiter is answered with the current state before the new receiver
                // replaces it.
                JsResultHandler previous = AppUtils2.pendingPermissionCallback;
                if (previous != null) {
                    previous.invoke(AppUtils2.getMicPermissionState());
                }
                AppUtils2.pendingPermissionCallback = receiver;

                try {
                    mainActivity.sessionStore.launch("android.permission.RECORD_AUDIO");
                } catch (ActivityNotFoundException e) {
                    // If no activity can handle the request, it is ended through
                    // onMicPermissionResult(false).
                    AppUtils2.onMicPermissionResult(false);
                }
                return;
            }
            case 9: {
                JsResultHandler receiver = new JsResultHandler(argument, (byte) 1);
                // Tile requests need API 33. Older versions and a missing StatusBarManager both
                // reply "failed".
                if (Build.VERSION.SDK_INT < 33) {
                    receiver.invoke("failed");
                    return;
                }
                Context context = WebViewManager.getCurrentActivity();
                if (context == null) {
                    context = AppUtils2.getApp();
                }
                StatusBarManager statusBarManager = context.getSystemService(StatusBarManager.class);
                if (statusBarManager == null) {
                    receiver.invoke("failed");
                } else {
                    Object outcome;
                    try {
                        ComponentName component = new ComponentName(context, ListenTile.class);
                        String text = context.getString(R.string.widget_listen_label);
                        Icon icon = Icon.createWithResource(context, R.drawable.ic_tile_listen);
                        // When the request is sent, the outcome is left to TileRequestCallback,
                        // which holds the receiver, so nothing is reported here.
                        statusBarManager.requestAddTileService(component, text, icon,
                                context.getMainExecutor(), new TileRequestCallback(receiver));

                        outcome = Unit.INSTANCE;
                    } catch (Throwable th) {
                        outcome = new Failure(th);
                    }

                    // Any exception while building or sending the request becomes a Failure and is
                    // reported as "failed".
                    Throwable failure = outcome instanceof Failure ? ((Failure) outcome).exception : null;
                    if (failure != null) {
                        receiver.invoke("failed");
                    }
                }
                return;
            }
            case 10: {
                Object outcome;
                try {
                    argument.getClass();
                    Context context = WebViewManager.getCurrentActivity();
                    if (context != null) {
                        // The text is cut by StringsKt.take with a limit of 1000 and shown in a
                        // chooser with no title. With no current activity nothing is shared, yet
                        // the result is still Success.
                        Intent sendIntent = new Intent(Intent.ACTION_SEND)
                                .setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, StringsKt.take(argument, 1000));
                        sendIntent.getClass();
                        context.startActivity(Intent.createChooser(
                                sendIntent, null));
                    }
                    outcome = Unit.INSTANCE;
                } catch (Throwable th) {
                    outcome = new Failure(th);
                }

                // Failures are only logged as a warning and never rethrown.
                Throwable failure = outcome instanceof Failure ? ((Failure) outcome).exception : null;
                if (failure != null) {
                    Log.w("Solmeren", "sharing text failed", failure);
                }
                return;
            }
            case 11: {
                boolean resumed = MainActivity.resumed;
                argument.getClass();
                // Empty text clears the override to null, "dark" sets it true, and any other text
                // sets it false.
                MainActivity.darkOverride = argument.length() == 0 ? null : Boolean.valueOf(
                        argument.equals("dark"));
                MainActivity activity = null;
                Activity current = WebViewManager.getCurrentActivity();
                if (current instanceof MainActivity) { activity = (MainActivity)current; }
                // System bars are reapplied only when the current activity is a MainActivity;
                // otherwise only the static field changes.
                if (activity != null) {
                    activity.applySystemBars(); }
                return;
            }
            case 12: {
                argument.getClass();
                // Only the exact word "light" selects the light default and light background; any
                // other text, including empty, selects dark.
                boolean light = argument.equals("light");
                MainActivity.darkByDefault = !light;
                MainActivity.backgroundColor = Color.parseColor(!light ? "#08080A" : "#E7E9ED");
                MainActivity activity = null;
                Activity current = WebViewManager.getCurrentActivity();
                if (current instanceof MainActivity) { activity = (MainActivity)current; }
                if (activity != null) {
                    activity.applySystemBars(); }
                // Then asks the page for its body background colour and hands the answer to
                // Callback kind 1.
                WebViewManager.postWebAction("getComputedStyle(document.body).backgroundColor",
                        new Callback((byte) 1));
                return;
            }
            case 13: {
                argument.getClass();
                UpdateNotifier.notifyUpdateAvailable(argument);
                return;
            }
            default: {
                // Any other kind runs the argument as JavaScript, only when a WebView exists and
                // pendingUrl is non-empty, and ignores the script's result.
                WebView view = WebViewManager.webView;
                if (view == null) return;
                String url = WebViewManager.pendingUrl;
                if (url != null && url.length() != 0)
                    view.evaluateJavascript(argument, null);
            }
        }
    }

}

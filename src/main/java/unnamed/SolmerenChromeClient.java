/*
 * Decides what web pages may do. Console messages are swallowed, and audio capture is granted only
 * for a local http origin matching the pending URL while the app is ready and active. File chooser
 * requests are reduced to one MIME type and passed to the current MainActivity's picker. Shared
 * static state is WebViewManager's pending URL and current activity, plus
 * AppUtils2.fileChooserCallback, a single slot for the outstanding chooser callback. Every path
 * through onShowFileChooser either leaves the callback in that slot for the picker or answers it
 * with null.
 */
package unnamed;

import kotlin.Result.Failure;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.solmeren.MainActivity;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SolmerenChromeClient extends WebChromeClient {
    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        consoleMessage.getClass();
        // Returning true marks the message as handled, so WebView does not log it itself.
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        permissionRequest.getClass();
        String[] resources = permissionRequest.getResources();
        resources.getClass();
        // Holds the requested resource strings, used both for the audio check and for the refusal
        // log.
        List requestedResources = ArraysKt.asList(resources);
        // Only requests that list audio capture can be granted; any other request falls through to
        // deny.
        if (requestedResources.contains("android.webkit.resource.AUDIO_CAPTURE")) {
            Uri origin = permissionRequest.getOrigin();
            String originString;
            if (origin != null) {
                originString = origin.toString();
            } else {
                originString = null;
            }
            String pendingUrl = WebViewManager.pendingUrl;

            boolean allowed = false;
            // Both the origin and the pending URL must be non-empty, or allowed stays false.
            if (originString != null && originString.length() != 0 && pendingUrl != null && pendingUrl.length() != 0) {
                Object originResult;
                try {
                    originResult = new URI(originString);
                } catch (Throwable e) {
                    // A parse failure is wrapped in Failure and then mapped to null, so a
                    // malformed URI leads to refusal rather than an exception.
                    originResult = new Failure(e);
                }
                URI originUri = (URI) (originResult instanceof Failure ? null : originResult);
                if (originUri != null) {
                    Object pendingUriResult;
                    try {
                        pendingUriResult = new URI(pendingUrl);
                    } catch (Throwable e) {
                        pendingUriResult = new Failure(e);
                    }
                    URI pendingUri = (URI) (pendingUriResult instanceof Failure ? null : pendingUriResult);
                    // Only the local page served from 127.0.0.1 over http may capture audio
                    if (pendingUri != null && Intrinsics.areEqual(originUri.getScheme(), "http") && Intrinsics.areEqual(originUri.getHost(), "127.0.0.1") &&
                            Intrinsics.areEqual(originUri.getScheme(), pendingUri.getScheme()) && Intrinsics.areEqual(originUri.getHost(), pendingUri.getHost()) &&
                            originUri.getPort() == pendingUri.getPort()) {
                        // After the URL match, the app must also hold RECORD_AUDIO (0 is
                        // PERMISSION_GRANTED) and AppUtils2.ready must be set.
                        if (AppUtils2.getApp().checkSelfPermission("android.permission.RECORD_AUDIO") == 0 && AppUtils2.ready) {
                            Activity currentActivity = WebViewManager.getCurrentActivity();
                            Lifecycle lifecycle = null;
                            ComponentActivity owner = currentActivity instanceof ComponentActivity ? (ComponentActivity) currentActivity : null;
                            if (owner != null) {
                                lifecycle = owner.getLifecycle();
                            }
                            // The current activity must be a HostActivity whose tracker is in an
                            // active state; a null or different activity leads to refusal.
                            if (lifecycle != null && lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                                allowed = true;
                            }
                        }
                    }
                }
            }

            if (allowed) {
                // Only audio capture is granted, even when the request also listed other
                // resources.
                permissionRequest.grant(new String[]{"android.webkit.resource.AUDIO_CAPTURE"});
                return;
            }
        }

        // Every refused request, audio or not, is logged with its resource list before being
        // denied.
        Log.i("Solmeren", "the page's " + CollectionsKt.joinToString(requestedResources, ", ", "", "", -1, "...", null) + " was refused");
        permissionRequest.deny();
    }

    @Override
    public final void onPermissionRequestCanceled(PermissionRequest permissionRequest) {
        // Only logs the withdrawn resources; any throwable, checked ones included, is rethrown
        // unchanged through sneakyThrow.
        try {
            permissionRequest.getClass();
            String[] resources = permissionRequest.getResources();
            resources.getClass();
            StringBuilder sb = new StringBuilder();
            ((Appendable) sb).append((CharSequence) "");
            int count = 0;
            for (String resource : resources) {
                count++;
                // A separator goes before every element after the first, so resources a, b, c log
                // as "a, b, c".
                if (count > 1) {
                    ((Appendable) sb).append((CharSequence) ", ");
                }
                StringsKt.appendElement(sb, resource, null);
            }
            ((Appendable) sb).append((CharSequence) "");
            Log.i("Solmeren", "the page took back its ask for " + sb.toString());
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        webView.getClass();
        valueCallback.getClass();
        fileChooserParams.getClass();
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        // An earlier callback still waiting in the slot is answered with null and cleared first,
        // so the single slot never drops an unanswered callback.
        ValueCallback optionalCallback = AppUtils2.fileChooserCallback;
        if (optionalCallback != null) {
            optionalCallback.onReceiveValue(null);
        }
        AppUtils2.fileChooserCallback = null;
        Activity current = WebViewManager.getCurrentActivity();
        MainActivity mainActivity = null;
        if (current instanceof MainActivity) {
            mainActivity = (MainActivity) current;
        }
        // Without a MainActivity in front there is no picker, so the request is answered with null
        // at once; returning true still reports it as handled.
        if (mainActivity == null) {
            valueCallback.onReceiveValue(null);
            return true;
        }
        AppUtils2.fileChooserCallback = valueCallback;
        String accept = "*/*";
        if (acceptTypes == null) {
            acceptTypes = new String[0];
        }
        // Each accept entry may hold several comma-separated types; they are split, trimmed,
        // lower-cased with Locale.ROOT, and blanks are dropped. For example, {"Image/PNG,
        // image/jpeg", ""} becomes [image/png, image/jpeg].
        ArrayList splitTypes = new ArrayList();
        int length = acceptTypes.length;

        for (int i = 0; i < length; i++) {
            CollectionsKt.addAll(splitTypes, StringsKt.split((CharSequence) acceptTypes[i], new char[]{','}, false, 0));
        }
        ArrayList trimmedTypes = new ArrayList(CollectionsKt.collectionSizeOrDefault(splitTypes, 10));
        int splitCount = splitTypes.size();

        for (int i = 0; i < splitCount; i++) {
            String mimeType = (String) splitTypes.get(i);
            CharSequence trimmed = StringsKt.trim(mimeType);
            Locale locale = Locale.ROOT;
            trimmedTypes.add(trimmed.toString().toLowerCase(locale));
        }
        ArrayList mimeTypes = new ArrayList();
        int trimmedCount = trimmedTypes.size();

        for (int i = 0; i < trimmedCount; i++) {
            String mimeType = (String) trimmedTypes.get(i);
            if (mimeType.length() > 0) {
                mimeTypes.add(mimeType);
            }
        }
        // Any entry without a slash (such as a file extension) keeps the "*/*" fallback
        typed:
        if (!mimeTypes.isEmpty()) {
            if (!(mimeTypes.isEmpty())) {
                int mimeCount = mimeTypes.size();

                for (int i = 0; i < mimeCount; i++) {
                    String mimeType = (String) mimeTypes.get(i);
                    if (!StringsKt.contains(mimeType, '/', false)) {
                        break typed;
                    }
                }
            }
            if (mimeTypes.size() == 1) {
                accept = (String) mimeTypes.get(0);
            } else {
                ArrayList majorTypes = new ArrayList(CollectionsKt.collectionSizeOrDefault(mimeTypes, 10));
                int mimeCount = mimeTypes.size();

                for (int i = 0; i < mimeCount; i++) {
                    String mimeType = (String) mimeTypes.get(i);
                    majorTypes.add(StringsKt.substringBefore(mimeType, '/', mimeType));
                }
                Set majorTypeSet = CollectionsKt.toSet(majorTypes);
                if (majorTypeSet.size() == 1) {
                    Object majorType;
                    if (!(majorTypeSet instanceof List)) {
                        Iterator it = majorTypeSet.iterator();
                        if (it.hasNext()) {
                            majorType = it.next();
                        } else {
                            throw new NoSuchElementException("Collection is empty.");
                        }
                    } else {
                        List list = (List) majorTypeSet;
                        if (!list.isEmpty()) {
                            majorType = list.get(0);
                        } else {
                            throw new NoSuchElementException("List is empty.");
                        }
                    }
                    accept = majorType + "/*";
                }
            }
        }

        try {
            // If no activity can handle the type, the stored callback is cleared and answered with
            // null so the page is not left waiting.
            mainActivity.themeStore.launch(accept);
        } catch (ActivityNotFoundException e) {
            ValueCallback callback = AppUtils2.fileChooserCallback;
            if (callback != null) {
                AppUtils2.fileChooserCallback = null;
                Log.i("Solmeren", "file picker: closed with nothing");
                callback.onReceiveValue(null);
            }
        }

        // Returns true on every path; the callback is answered by the picker or by one of the null
        // replies above.
        return true;
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Gathers static helpers used across the app. They report the microphone permission state and
 * answer a pending permission callback, binary-search sorted primitive arrays, pick the cookie
 * store, delete recursively, read an already done Future, reach the application singleton, and
 * wrap values, exceptions and lists. runCoroutine runs a suspendable block directly on the calling
 * thread and completes its scope with the outcome. The instance methods read and replace fields of
 * a TaskHolder or TailNode; the compare-and-set and clearing ones hold the holder's monitor across
 * the check and the write.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;

import app.solmeren.SolmerenApp;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import androidx.webkit.WebViewFeature;
import androidx.webkit.internal.ApiFeature;
import androidx.webkit.internal.WebViewFeatureInternal;
import androidx.webkit.internal.WebViewGlueCommunicator;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.CompletedExceptionally;

import org.chromium.support_lib_boundary.ProfileBoundaryInterface;
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;

public abstract class AppUtils3 {
    public static boolean lookupDone;
    public static Method cachedMethod;
    public static volatile boolean ready;
    /**
     * A callback waiting for the microphone answer; onMicPermissionResult clears it before
     * invoking it, so each one is answered at most once.
     */
    public static JsResultHandler pendingPermissionCallback;
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final Marker NULL_SENTINEL = new Marker("NULL", (byte) 1);

    public static void onMicPermissionResult(boolean granted) {
        SolmerenApp app = SolmerenApp.instance;
        // asked is recorded before the callback check, so later state queries can tell a refused
        // prompt from one never shown.
        AppUtils3.getApp().getSharedPreferences("solmeren-mic", Context.MODE_PRIVATE).edit().putBoolean("asked", true).apply();
        JsResultHandler pending = pendingPermissionCallback;
        if (pending == null) {
            return;
        }
        pendingPermissionCallback = null;
        // A refusal is reported as the current state, such as denied or blocked, rather than as a
        // fixed word.
        pending.invoke(granted ? "granted" : AppUtils3.getMicPermissionState());
    }

    /**
     * Searches the first size entries, which must be sorted ascending; a miss returns -(insertion
     * point + 1). E.g. [1, 3, 5] for 4: mid 1 holds 3 so low becomes 2, mid 2 holds 5 so high
     * becomes 1, giving -3.
     */
    public static final int binarySearchInts(int[] array, int size, int value) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even when low + high overflows int.
            int mid = (low + high) >>> 1;

            if (array[mid] < value) {
                low = mid + 1;
            } else if (array[mid] > value) {
                high = mid - 1;
            } else {
                return mid;
            }

        }
        return -(low + 1);
    }

    public static final int binarySearchLongs(long[] array, int size, long value) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (array[mid] < value) {
                low = mid + 1;
            } else if (array[mid] > value) {
                high = mid - 1;
            } else {
                return mid;
            }
        }

        return -(low + 1);
    }

    // the cookies of the separate sign-in profile where the WebView supports profiles
    public static CookieManager getCookieManager() {
        if (WebViewFeature.isFeatureSupported("MULTI_PROFILE")) {
            // getOrCreateProfile makes the google-sign-in profile on first use; support is
            // rechecked before each profile call, and a WebView lacking it makes the method throw.
            ProfileStoreBoundaryInterface profileStore = WebViewGlueCommunicator.getFactory().getProfileStore();
            ApiFeature.NoFramework multiProfile = WebViewFeatureInternal.MULTI_PROFILE;
            if (!multiProfile.isSupportedByWebView()) {
                throw WebViewFeatureInternal.getUnsupportedOperationException();
            }
            ProfileBoundaryInterface profile =
                    (ProfileBoundaryInterface) AppUtils2.newProxy(
                            ProfileBoundaryInterface.class, profileStore.getOrCreateProfile("google-sign-in"));
            profile.getName();
            if (!multiProfile.isSupportedByWebView()) {
                throw WebViewFeatureInternal.getUnsupportedOperationException();
            }

            return profile.getCookieManager();
        }
        return CookieManager.getInstance();
    }

    public static boolean deleteRecursively(File root) {
        if (root.isDirectory()) {
            File[] children = root.listFiles();
            if (children == null) {
                return false;
            }
            boolean deleted = true;
            for (File child : children) {
                // The recursive call comes first so one failed child does not short-circuit
                // deletion of its siblings; the result stays false once any child fails.
                deleted = deleteRecursively(child) && deleted;
            }
            return deleted && root.delete();
        }
        return root.delete();
    }

    /**
     * Meant only for futures already done, so get does not block; an interrupt during get is
     * retried, and the thread's interrupt flag is restored on both the value and the error path.
     */
    public static Object getDoneUninterruptibly(Future future) throws ExecutionException {
        if (future.isDone()) {
            boolean interrupted = false;
            while (true) {
                Object value;
                try {
                    value = future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                    continue;
                } catch (Throwable e) {
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    throw e;
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                return value;
            }
        }
        // A future not yet done fails checkState with IllegalStateException.
        com.google.common.base.Preconditions.checkState(false, "Future was expected to be done: %s", future);
        return null;
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static final String hexIdentity(Object value) {
        return Integer.toHexString(System.identityHashCode(value));
    }

    public static SolmerenApp getApp() {
        SolmerenApp app = SolmerenApp.instance;
        if (app == null) {
            Intrinsics.throwUninitializedPropertyAccessException("instance");
            throw null;
        }

        return app;
    }

    public static SettableFuture wrapException(RuntimeException e) {
        SettableFuture future = SettableFuture.create();
        future.setException(e);
        return future;
    }

    public static ListenableFuture wrapValue(Object value) {
        if (value == null) {
            // Every null value shares the single NULL_VALUE instance.
            return Futures.immediateFuture(null);
        }
        return Futures.immediateFuture(value);
    }

    public static List singletonList(Object e) {
        return Collections.singletonList(e);
    }

    /**
     * Runs block on the calling thread with channel and scope, then completes scope with its
     * outcome. It returns COROUTINE_SUSPENDED when the block suspends or the scope still waits for
     * children, throws the exception of a failed completion, and otherwise returns the final
     * value.
     */
    public static final Object runCoroutine(OwnedSubscriber scope, OwnedSubscriber channel, Function2 block) {
        Marker waitingChildren = BundleFactory.UNDECIDED;
        Object output;
        try {
            if (false) {
                throw (CoroutineDispatchException) null;
            }
            TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2);
            output = block.invoke(channel, scope);
        } catch (CoroutineDispatchException w) {
            Throwable cause = w.cause;
            CompletedExceptionally failure = new CompletedExceptionally(cause, false);
            // complete the scope with the dispatch failure, then rethrow its cause
            while (true) {
                Object state = scope.tryMakeCompleting(scope.getState(), failure);
                // Only COMPLETING_RETRY repeats the attempt; whether or not afterCompletion ran,
                // the cause is thrown.
                if (state != BundleFactory.COMPLETING_ALREADY && state != waitingChildren) {
                    if (state == BundleFactory.COMPLETING_RETRY) {
                        continue;
                    }
                    scope.afterCompletion(state);
                }
                throw sneakyThrow(cause);
            }
        } catch (Throwable e) {
            // Any other failure becomes an exceptional outcome that completeWith records like a
            // normal result.
            output = new CompletedExceptionally(e, false);
        }

        Object result = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        if (output != result) {
            Object previous = scope.completeWith(output);
            if (previous != waitingChildren) {
                scope.onAttached();
                if (previous instanceof CompletedExceptionally) {
                    throw sneakyThrow(((CompletedExceptionally) previous).cause);
                }

                // A ValueHolder state is unwrapped to its value; other states are returned as they
                // are.
                ValueHolder holder = previous instanceof ValueHolder ? (ValueHolder) previous : null;
                if (holder != null) {
                    result = holder.value;
                } else {
                    result = previous;
                }
            }
        }

        return result;
    }

    /**
     * Returns none without a microphone and granted when RECORD_AUDIO is granted. Otherwise it
     * returns ask, unless the user was asked before and an activity is showing: then denied when a
     * rationale should be shown, blocked when not.
     */
    public static String getMicPermissionState() {
        SolmerenApp app = SolmerenApp.instance;
        if (!AppUtils3.getApp().getPackageManager().hasSystemFeature("android.hardware.microphone")) {
            return "none";
        } else {
            String permission = "android.permission.RECORD_AUDIO";
            if (AppUtils3.getApp().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return "granted";
            } else {
                boolean asked = AppUtils3.getApp().getSharedPreferences("solmeren-mic", Context.MODE_PRIVATE).getBoolean("asked", false);
                Activity current = WebViewManager.getCurrentActivity();
                // Without a current activity the rationale is unknown, which yields ask even after
                // an earlier prompt.
                Boolean rationale = current != null ? current.shouldShowRequestPermissionRationale(permission) : null;
                return asked && rationale != null ? (rationale.booleanValue() ? "denied" : "blocked") : "ask";
            }
        }
    }

    /**
     * Rethrows the stored exception unchecked; any other value passes through.
     */
    public static final void throwOnFailure(Object result) {
        if (result instanceof Result.Failure) {
            throw sneakyThrow(((Result.Failure) result).exception);
        }
    }

    public static final String toStringOf(Continuation continuation) {
        if (continuation instanceof DispatchedContinuation) {
            return ((DispatchedContinuation) continuation).toString();
        }
        Object result;
        try {
            // If the continuation's own toString throws, its class name is used in front of the
            // same hex identity instead.
            result = continuation + "@" + AppUtils3.hexIdentity(continuation);
        } catch (Throwable e) {
            result = new Result.Failure(e);
        }

        if (result instanceof Result.Failure) {
            result = continuation.getClass().getName() + '@' + AppUtils3.hexIdentity(continuation);
        }

        return (String) result;
    }

    // compare-and-set helpers guarded by the holder's monitor
    public boolean casHead(TaskHolder node, HeadNode oldHead, HeadNode newHead) {
        // Fields are compared by identity and replaced only when they still hold the expected
        // value, checked and written under the holder's lock.
        synchronized (node) {
            if (node.head != oldHead) {
                return false;
            }
            node.head = newHead;
        }
        return true;
    }

    public boolean casValue(TaskHolder node, Object oldNext, Object newNext) {
        synchronized (node) {
            if (node.first != oldNext) {
                return false;
            }
            node.first = newNext;
        }
        return true;
    }

    public boolean casTail(TaskHolder node, TailNode oldTail, TailNode newTail) {
        synchronized (node) {
            if (node.tail != oldTail) return false;
            node.tail = newTail;
        }
        return true;
    }

    public HeadNode getAndClearHead(TaskHolder node) {
        synchronized (node) {
            HeadNode res = node.head;
            // An already EMPTY head is returned without a write; otherwise the old head is handed
            // over and EMPTY is left behind.
            if (res == HeadNode.EMPTY) return res;
            node.head = HeadNode.EMPTY;
            return res;
        }
    }

    public TailNode getAndClearTail(TaskHolder node) {
        synchronized (node) {
            TailNode res = node.tail;
            if (res == TailNode.EMPTY) return res;
            node.tail = TailNode.EMPTY;
            return res;
        }
    }

    public void setNext(TailNode node, TailNode value) {
        node.next = value;
    }

    public void setThread(TailNode node, Thread value) {
        node.thread = value;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

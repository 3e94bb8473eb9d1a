/*
 * Coroutine context element, keyed by CoroutineExceptionHandler.Key, that forwards exceptions to Thread's
 * static pre-handler on SDK 26 and 27 only. On other levels handleException does nothing. The
 * pre-handler method is found by reflection once, and the result is cached in _preHandler.
 */
package unnamed;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class LegacyExceptionHandler extends AbstractCoroutineContextElement implements CoroutineContext.Element {

    // Holds this object until the pre-handler lookup has run, then the Method found (or null).
    private volatile Object _preHandler;

    public LegacyExceptionHandler()
    {
        super(CoroutineExceptionHandler.Key);

        // Storing this marks the lookup as not yet done, so it is distinct from a cached null,
        // which means the method is unavailable.
        this._preHandler = this;
    }

    public final void handleException(Throwable exception)
            throws IllegalAccessException, InvocationTargetException {
        final int sdk = Build.VERSION.SDK_INT;
        // The lookup and forwarding happen only when 26 <= SDK < 28.
        if (Build.VERSION_CODES.O <= sdk && sdk < Build.VERSION_CODES.P) {
            final Object cached = this._preHandler;
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;
            Method method;
            // A value other than this is the cached lookup result, which may be null.
            if (cached != this) {
                method = (Method) cached;
            } else {
                try {
                    method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                    // The method is invoked with a null receiver, so it is accepted only if it is
                    // public and static.
                    if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isStatic(method.getModifiers())) {
                        method = null;
                    }
                } catch (final Throwable t) {
                    method = null;
                }
                this._preHandler = method;
            }
            final Object preHandlerResult;
            if (method != null) {
                // Reflection errors from invoke propagate as the declared IllegalAccessException
                // or InvocationTargetException.
                preHandlerResult = method.invoke(null);
            } else {
                preHandlerResult = null;
            }
            // A null result or one of another type skips forwarding.
            if (preHandlerResult instanceof Thread.UncaughtExceptionHandler) {
                uncaughtExceptionHandler = (Thread.UncaughtExceptionHandler) preHandlerResult;
            }
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}

/*
 * Base for coroutine dispatchers that are themselves context elements under ContinuationInterceptor.Key, with
 * lookup and removal also honouring the polymorphic Key. Dispatch forwards to
 * Dispatchers.getDefault() unless overridden, and limitedParallelism wraps this
 * dispatcher in a LimitedDispatcher.
 */
package unnamed;

import kotlin.coroutines.AbstractCoroutineContextKey;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.internal.LimitedDispatcher;
import kotlinx.coroutines.internal.LimitedDispatcherKt;

public abstract class AbstractDispatcher extends CoroutineDispatcher {
    public static final CoroutineDispatcher.Key Key = CoroutineDispatcher.Key;

    public AbstractDispatcher() {
        super();
    }

    public void dispatch(CoroutineContext context, Runnable block) {
        Dispatchers.getDefault().dispatch(context, block);
    }

    public boolean isDispatchNeeded(CoroutineContext context) {
        // By default only UnconfinedDispatcher instances report false, which lets
        // DispatchedContinuation resume them on the calling thread.
        return !(this instanceof UnconfinedDispatcher);
    }

    public CoroutineDispatcher limitedParallelism(int n) {
        LimitedDispatcherKt.checkParallelism(n);
        return new LimitedDispatcher(this, n);
    }

    @Override
    public final CoroutineContext.Element get(CoroutineContext.Key key) {
        if (key instanceof AbstractCoroutineContextKey) {
            AbstractCoroutineContextKey elementKey = (AbstractCoroutineContextKey) key;
            CoroutineContext.Key ownKey = this.getKey();
            // A polymorphic key matches when it is this element's key or has it as its base; map
            // then decides, returning null when this element is not of its type.
            if (!elementKey.isSubKey$kotlin_stdlib(ownKey)) {
                return null;
            }
            CoroutineContext.Element element = elementKey.tryCast$kotlin_stdlib(this);
            if (element != null) {
                return element;
            }
        } else if (ContinuationInterceptor.Key == key) {
            return this;
        }
        return null;
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContext.Key key) {
        if (key instanceof AbstractCoroutineContextKey) {
            AbstractCoroutineContextKey elementKey = (AbstractCoroutineContextKey) key;
            CoroutineContext.Key ownKey = this.getKey();
            if (!elementKey.isSubKey$kotlin_stdlib(ownKey)) {
                return this;
            }
            // The element is removed only when the key's map accepts it, leaving the empty
            // context; otherwise the context is returned unchanged.
            if (elementKey.tryCast$kotlin_stdlib(this) == null) {
                return this;
            }
        } else if (ContinuationInterceptor.Key != key) {
            return this;
        }
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + '@' + AppUtils2.hexIdentity(this);
    }
}

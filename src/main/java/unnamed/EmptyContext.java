/*
 * A context element that is its own key: get and minusKey match only that key, fold applies the
 * operation to this element once, and plus defers to CoroutineContext.DefaultImpls.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function2;

public final class EmptyContext implements CoroutineContext.Element, CoroutineContext.Key {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.DefaultImpls.plus(this, context);
    }

    @Override
    public final CoroutineContext.Key getKey() {
        return this;
    }

    @Override
    public final CoroutineContext.Element get(CoroutineContext.Key source) {
        source.getClass();
        if (Intrinsics.areEqual(this, source)) {
            return this;
        }
        return null;
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContext.Key source) {
        source.getClass();
        // Removing its own key leaves EmptyCoroutineContext.INSTANCE, and any other key leaves this element as
        // is. A null key throws at getClass.
        return Intrinsics.areEqual(this, source) ? EmptyCoroutineContext.INSTANCE : this;
    }
}

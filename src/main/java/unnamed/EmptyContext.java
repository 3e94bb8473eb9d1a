/*
 * A context element that is its own key: get and minusKey match only that key, fold applies the
 * operation to this element once, and plus defers to BundleFactory.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class EmptyContext implements Output, Source {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return BundleFactory.plusContext(this, context);
    }

    @Override
    public final Source getKey() {
        return this;
    }

    @Override
    public final Output get(Source source) {
        source.getClass();
        if (Fail.areEqual(this, source)) {
            return this;
        }
        return null;
    }

    @Override
    public final Object fold(Object obj, Function2 operation) {
        return operation.invoke(obj, this);
    }

    @Override
    public final CoroutineContext minusKey(Source source) {
        source.getClass();
        // Removing its own key leaves NoContext.INSTANCE, and any other key leaves this element as
        // is. A null key throws at getClass.
        return Fail.areEqual(this, source) ? NoContext.INSTANCE : this;
    }
}

/*
 * A Kotlin function reference to System.currentTimeMillis, usable as a no-argument Function0.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CurrentTimeSupplier extends FunctionReferenceImpl implements Function0 {
    /**
     * The arguments name the referenced method and its JVM descriptor, "()J", which returns a
     * long.
     */
    public static final CurrentTimeSupplier CURRENT_TIME_MILLIS = new CurrentTimeSupplier(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    @Override
    public final Object invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }

    public CurrentTimeSupplier(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}

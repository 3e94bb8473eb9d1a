/*
 * Bound one-argument function reference to FutureFallbackBase.invoke(Throwable).
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class FunctionAdapter extends FunctionReferenceImpl implements Function1 {
    public FunctionAdapter(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    /**
     * The receiver is cast to FutureFallbackBase and the argument to Throwable, so any other
     * receiver or argument type throws ClassCastException.
     */
    @Override
    public final Object invoke(Object cause) {
        ((FutureFallbackBase) this.receiver).invoke((Throwable) cause);
        // Unit is returned because a Function1 must return a value.
        return Unit.INSTANCE;
    }
}

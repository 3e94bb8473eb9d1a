/*
 * Subscriber bound to an owner Continuation: onNext resumes the owner with the unwrapped value,
 * onError delivers the unwrapped value to the owner, and getCallerFrame returns the owner.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.CompletionStateKt;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public class OwnedSubscriber extends AbstractCoroutine implements CoroutineStackFrame {
    public final Continuation owner;

    public OwnedSubscriber(CoroutineContext context, Continuation owner) {
        super(context, true, true);
        this.owner = owner;
    }

    @Override
    protected final boolean isScopedCoroutine() {
        return true;
    }

    public void onAttached() {
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        Continuation ref = this.owner;
        // The owner is the caller frame when it is a stack frame; otherwise there is none.
        return ref instanceof CoroutineStackFrame ? (CoroutineStackFrame) ref : null;
    }

    public void onNext(Object state) {
        DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(this.owner), CompletionStateKt.recoverResult(state, this.owner), null);
    }

    public void onError(Object state) {
        this.owner.resumeWith(CompletionStateKt.recoverResult(state, this.owner));
    }

    @Override
    public final StackTraceElement getStackTraceElement() {
        return null;
    }

    // JobSupport calls these on completion; they route to onNext and onError above.
    @Override
    protected void afterCompletion(Object state) {
        onNext(state);
    }

    @Override
    protected void afterResume(Object state) {
        onError(state);
    }

    public final Object getState() {
        return getState$kotlinx_coroutines_core();
    }

    /**
     * Completes with proposed, retrying internally and running afterCompletion itself, so it
     * always answers COMPLETING_ALREADY to keep the caller from running it twice.
     */
    public final Object tryMakeCompleting(Object state, Object proposed) {
        makeCompleting$kotlinx_coroutines_core(proposed);
        return BundleFactory.COMPLETING_ALREADY;
    }

    /**
     * Completes once with proposed; returns UNDECIDED while children are still running, else
     * the final state with any incomplete-state box unwrapped.
     */
    public final Object completeWith(Object proposed) {
        Object state = makeCompletingOnce$kotlinx_coroutines_core(proposed);
        return state == JobSupportKt.COMPLETING_WAITING_CHILDREN ? BundleFactory.UNDECIDED : JobSupportKt.unboxState(state);
    }
}

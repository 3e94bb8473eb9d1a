/*
 * Suspend block a ScopedLifecycleObserver launches on its start event: it takes the mutex, runs the
 * session block in a child coroutine scope and releases the mutex when that finishes or fails, so
 * two runs never overlap.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.sync.Mutex;

public final class SessionBlock extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final Mutex mutex;
    public final Function2 block;
    public int label;

    public SessionBlock(Mutex mutex, Function2 block, Continuation completion) {
        super(2, completion);
        this.mutex = mutex;
        this.block = block;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation) new SessionBlock(this.mutex, this.block, completion);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        return ((SessionBlock) (Continuation) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    // Label 0 takes the lock, label 1 resumes after waiting for it, label 2 after the block.
    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                this.label = 1;
                if (this.mutex.lock(null, this) == suspended) {
                    return suspended;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            case 2:
                try {
                    ResultKt.throwOnFailure(result);
                } finally {
                    this.mutex.unlock(null);
                }
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        this.label = 2;
        Object value;
        try {
            value = CoroutineScopeKt.coroutineScope(this.block, this);
        } catch (Throwable t) {
            this.mutex.unlock(null);
            throw t;
        }
        if (value == suspended) {
            return suspended;
        }
        this.mutex.unlock(null);
        return Unit.INSTANCE;
    }
}

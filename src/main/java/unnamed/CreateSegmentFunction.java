/*
 * Function reference used as a two-argument factory that builds a new SemaphoreSegment from a
 * segment id and the previous segment; CREATE_SEGMENT is the shared instance.
 */
package unnamed;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CreateSegmentFunction extends FunctionReferenceImpl implements Function2 {
    public static final CreateSegmentFunction CREATE_SEGMENT = new CreateSegmentFunction(2, SemaphoreSupport.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    @Override
    public final Object invoke(Object id, Object previous) {
        // The id may arrive as any boxed Number and is read as a long.
        long longValue = ((Number) id).longValue();
        SemaphoreSegment segment = (SemaphoreSegment) previous;
        return new SemaphoreSegment(longValue, segment, 0);
    }

    public CreateSegmentFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}

/*
 * Continuation used by FlowOperation.collect. It holds the values that collect saves across a
 * suspension. When resumed, it records the result, marks the label and calls the owner's collect
 * again with itself, then returns the suspended marker.
 */
package unnamed;

  public final class InvokeSuspendContinuation extends BaseContinuation
  {
    public Object firstResult;
    public CollectorState callerContext;
    public StateHolder stateHolder;

    public Object suspendResult;

    public SourceFlow sourceFlow;

    public Object secondResult;

    public int label;

    public final FlowOperation owner;

    public InvokeSuspendContinuation(FlowOperation owner, BaseContinuation $completion) {
      super($completion);
      this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
      // The resumed value is kept here so the re-entered collect can read it back.
      this.suspendResult = result;
      // Sets the sign bit of the label before re-entering the owner.
      this.label |= Integer.MIN_VALUE;
      this.owner.collect(null, this);
      return SuspendMarkers.COROUTINE_SUSPENDED;
    }
  }

/*
 * Continuation used by Flow.collect. It holds the values that collect saves across a
 * suspension. When resumed, it records the result, marks the label and calls the owner's collect
 * again with itself and returns what that call returns: its final value, or the suspended marker.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

  public final class InvokeSuspendContinuation extends ContinuationImpl
  {
    public Object firstResult;
    public FlowCollector callerContext;
    public Object stateHolder;

    public Object suspendResult;

    public Flow sourceFlow;

    public Object secondResult;

    public int label;

    public final Flow owner;

    public InvokeSuspendContinuation(Flow owner, Continuation completion) {
      super(completion);
      this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
      // The resumed value is kept here so the re-entered collect can read it back.
      this.suspendResult = result;
      // Sets the sign bit of the label before re-entering the owner.
      this.label |= Integer.MIN_VALUE;
      return this.owner.collect(null, this);
    }
  }

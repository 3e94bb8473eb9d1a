/*
 * Base for coroutine dispatchers that are themselves context elements under CacheTag.KEY, with
 * lookup and removal also honouring the polymorphic Key. Dispatch forwards to
 * DispatcherDefaults.defaultDispatcher unless overridden, and limitedParallelism wraps this
 * dispatcher in a LimitedDispatcher.
 */
package unnamed;

public abstract class AbstractDispatcher extends ElementBase implements Output {
    public static final ElementKey Key = new ElementKey(CacheTag.KEY, new Callback((byte) 0));

    public AbstractDispatcher() {
        super(CacheTag.KEY);
    }

    public void dispatch(CoroutineContext coroutineContext0, Runnable runnable0) {
        DispatcherDefaults.defaultDispatcher.dispatch(coroutineContext0, runnable0);
    }

    public boolean isDispatchNeeded(CoroutineContext coroutineContext0) {
        // By default only BaseKey instances report false, which lets DispatchedContinuation resume
        // them on the calling thread.
        return !(this instanceof BaseKey);
    }

    public AbstractDispatcher limitedParallelism(int n) {
        Logger.checkParallelism(n);
        return new LimitedDispatcher(this, n);
    }

    @Override
    public final Output get(Source source0) {
        if (source0 instanceof ElementKey) {
            ElementKey elementKey = (ElementKey) source0;
            Source ownKey = this.key;
            // A polymorphic key matches when it is this element's key or has it as its base; map
            // then decides, returning null when this element is not of its type.
            if (ownKey != elementKey && elementKey.source != ownKey) {
                return null;
            }
            Output output0 = elementKey.map(this);
            if (output0 != null) {
                return output0;
            }
        } else if (CacheTag.KEY == source0) {
            return this;
        }
        return null;
    }

    @Override
    public final CoroutineContext minusKey(Source key) {
        if (key instanceof ElementKey) {
            ElementKey elementKey = (ElementKey) key;
            Source ownKey = this.key;
            if (ownKey != elementKey && elementKey.source != ownKey) {
                return this;
            }
            // The element is removed only when the key's map accepts it, leaving the empty
            // context; otherwise the context is returned unchanged.
            if (elementKey.map(this) == null) {
                return this;
            }
        } else if (CacheTag.KEY != key) {
            return this;
        }
        return EmptyContext.INSTANCE;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + '@' + AppUtils3.hexIdentity(this);
    }
}

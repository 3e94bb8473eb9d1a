/*
 * Subscriber bound to a SubscriberOwner: onNext resumes the owner with the unwrapped value,
 * onError delivers the unwrapped value to the owner, and getDelegate returns the owner.
 */
package unnamed;

public class OwnedSubscriber extends SafeSubscriberBase implements DelegatingNode {
    public final SubscriberOwner owner;

    public OwnedSubscriber(Subscriber subscriber, SubscriberOwner owner) {
        super(subscriber, true);
        this.owner = owner;
    }

    @Override
    public final boolean isCancellable() {
        return true;
    }

    public void onAttached() {
    }

    @Override
    public final DelegatingNode getDelegate() {
        SubscriberOwner ref = this.owner;
        // Both branches return the owner itself, null only when the owner is null.
        return ref != null ? ref : null;
    }

    @Override
    public void onNext(Object obj) {
        Fail.resumeOn(SubscriptionHolder.wrap(this.owner), Fail.unwrapResult(obj));
    }

    @Override
    public void onError(Object obj) {
        this.owner.deliver(Fail.unwrapResult(obj));
    }
}

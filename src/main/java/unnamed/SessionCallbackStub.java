/*
 * Binder stub a NodeCallback receives session events through.
 */
package unnamed;

public final class SessionCallbackStub {
    public final NodeCallback callback;

    public SessionCallbackStub(NodeCallback callback) {
        this.callback = callback;
    }
}

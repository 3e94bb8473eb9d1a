/*
 * Token naming the legacy session a controller connects to.
 */
package unnamed;

public final class SessionToken {
    public final Object token;
    public final Object extraBinder;

    /** Pairs the platform session token with the binder that serves the session's extra calls. */
    public SessionToken(Object token, Object extraBinder) {
        this.token = token;
        this.extraBinder = extraBinder;
    }
}

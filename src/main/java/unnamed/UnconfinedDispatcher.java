/*
 * Abstract base of the dispatchers that resume in place, for which AbstractDispatcher's
 * isDispatchNeeded answers false; it exposes a static int constant equal to zero.
 */
package unnamed;

public abstract class UnconfinedDispatcher extends AbstractDispatcher {
    public static final int ZERO;

    static {
        ZERO = 0;
    }
}

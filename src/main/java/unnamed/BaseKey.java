/*
 * Abstract dispatcher base that exposes a static int constant equal to zero.
 */
package unnamed;

public abstract class BaseKey extends AbstractDispatcher {
    public static final int ZERO;

    static {
        ZERO = 0;
    }
}

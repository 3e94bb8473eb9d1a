/*
 * Argument and state checks that throw on failure, with the message first where one is given, plus
 * the single-thread executor shared by the car connection monitors.
 */
package unnamed;

import java.util.concurrent.ExecutorService;

public final class Preconditions {
    public static ExecutorService sharedExecutor;

    public static void checkArgument(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }

    public static void checkArgument(String message, boolean expression) {
        if (!expression) throw new IllegalArgumentException(message);
    }

    public static void checkArgumentWithMessage(String message, boolean expression) {
        checkArgument(message, expression);
    }

    public static void checkState(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }

    public static Object checkNotNull(String message, Object reference) {
        if (reference == null) throw new NullPointerException(message);
        return reference;
    }
}

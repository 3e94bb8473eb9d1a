/*
 * Counter behind the "saved" notifications; each save takes the next value, and the remainder
 * modulo 50 picks its request code and notification id.
 */
package unnamed;

public final class NotificationIds {
    public static int counter;
}

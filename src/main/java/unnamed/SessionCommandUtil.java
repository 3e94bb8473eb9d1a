/*
 * Session command codes a connected controller may always send, whatever commands it was
 * granted. No code is exempt in this app.
 */
package unnamed;

public final class SessionCommandUtil {
    public static boolean isAlwaysAvailable(int commandCode) {
        return false;
    }
}

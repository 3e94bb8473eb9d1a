/*
 * Size limit for one binder reply page: 64 KiB, the suggested maximum IPC size.
 */
package unnamed;

public final class ParcelLimits {
    public static final int MAX_BYTES = 65536;
}

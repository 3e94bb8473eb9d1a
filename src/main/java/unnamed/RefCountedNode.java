/*
 * Lock-free list node that packs a reference count into the upper 16 bits of one int and a
 * cleaned-slot count into the lower bits. A node counts as removed when that int equals
 * getNumberOfSlots(), meaning zero references and a cleaned count equal to it, and its next link is
 * set and is not the closed marker. References change only the upper half, in steps of 1 << 16.
 * The field is reached through an AtomicIntegerFieldUpdater and through raw Unsafe offsets.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlinx.coroutines.NotCompleted;

import sun.misc.Unsafe;

public abstract class RefCountedNode extends LockFreeNode implements NotCompleted {
    // Upper 16 bits hold the reference count, lower bits the cleaned slots.
    private volatile int cleanedAndPointers$volatile;
    public static final AtomicIntegerFieldUpdater stateUpdater;
    public static final long stateOffset;
    public final long id;

    public RefCountedNode(long segmentId, RefCountedNode segment, int initialRefCount) {
        super(segment);
        this.id = segmentId;
        // The count starts in the upper half with zero cleaned slots; e.g. initialRefCount 2 gives
        // 0x20000.
        this.cleanedAndPointers$volatile = initialRefCount << 16;
    }

    @Override
    public final boolean isRemoved() {
        Unsafe unsafe = UnsafeAccess.unsafe;
        // Equality needs the upper 16 bits to be zero, so any live reference keeps the node from
        // counting as removed.
        if (unsafe.getIntVolatile(this, stateOffset) == getNumberOfSlots()) {
            Object next = unsafe.getObjectVolatile(this, LockFreeNode.nextOffset);
            if ((next == AppUtils.CLOSED ? null : (LockFreeNode) next) != null) {
                return true;
            }
        }
        return false;
    }

    public final boolean tryIncrementReference() {
        Unsafe unsafe;
        long offset;
        int state;
        // Retries the CAS until the count is raised. If a fresh read shows the node already
        // removed, no reference is taken and false is returned.
        do {
            unsafe = UnsafeAccess.unsafe;
            offset = stateOffset;
            state = unsafe.getIntVolatile(this, offset);
            if (state == getNumberOfSlots()) {
                Object next = unsafe.getObjectVolatile(this, LockFreeNode.nextOffset);
                if ((next == AppUtils.CLOSED ? null : (LockFreeNode) next) != null) {
                    return false;
                }
            }
        } while (!unsafe.compareAndSwapInt(this, offset, state, state + (1 << 16)));
        return true;
    }

    public final boolean tryDecrementReference() {
        // Returns true only for the decrement that leaves the node removed; e.g. state 0x10003
        // with getNumberOfSlots() of 3 drops to 3 and, with a live next link, returns true.
        if (stateUpdater.addAndGet(this, -(1 << 16)) == getNumberOfSlots()) {
            Object next = UnsafeAccess.unsafe.getObjectVolatile(this, LockFreeNode.nextOffset);
            if ((next == AppUtils.CLOSED ? null : (LockFreeNode) next) != null)
                return true;
        }
        return false;
    }

    public abstract int getNumberOfSlots();

    public abstract void setNumberOfSlots(int numberOfSlots);

    static {
        // The updater and the raw offset address the same volatile field, so atomic updates
        // through either path act on one value.
        stateUpdater = AtomicIntegerFieldUpdater.newUpdater(RefCountedNode.class,
                "cleanedAndPointers$volatile");
        try {
            stateOffset = UnsafeAccess.unsafe.objectFieldOffset(
                    RefCountedNode.class.getDeclaredField("cleanedAndPointers$volatile"));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows a checked exception, such as NoSuchFieldException, without wrapping it, by means of
     * an unchecked generic cast.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

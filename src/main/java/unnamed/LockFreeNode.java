/*
 * Forms a doubly linked list whose next and prev links are volatile fields, read, written and
 * compare-and-swapped through Unsafe at offsets found once at class load. A next link holding
 * AppUtils.CLOSED counts as no successor. remove unlinks a node by finding the nearest predecessor
 * that is not removed and the nearest such successor, then pointing them at each other. It repeats
 * that search when a neighbour turns out to have been removed meanwhile. Subclasses decide through
 * isRemoved which nodes count as removed.
 */
package unnamed;

import sun.misc.Unsafe;

public abstract class LockFreeNode {
    public static final long nextOffset;
    public static final long prevOffset;
    /**
     * Holds a successor node, null or the CLOSED marker.
     */
    private volatile Object _next$volatile;
    private volatile Object _prev$volatile;

    static {
        try {
            Unsafe unsafe = UnsafeAccess.unsafe;
            nextOffset = unsafe.objectFieldOffset(LockFreeNode.class.getDeclaredField("_next$volatile"));
            prevOffset = unsafe.objectFieldOffset(LockFreeNode.class.getDeclaredField("_prev$volatile"));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public LockFreeNode(LockFreeNode segment) {
        // A new node starts with the given segment as predecessor and no successor.
        _prev$volatile = segment;
    }

    public final void remove() {
        Unsafe unsafe = UnsafeAccess.unsafe;
        Object firstNext = unsafe.getObjectVolatile(this, nextOffset);
        Marker closed = AppUtils.CLOSED;
        // a node without a successor stays in place
        if ((firstNext == closed ? null : (LockFreeNode) firstNext) == null) {
            return;
        }
        retry:
        while (true) {
            LockFreeNode prev;
            // skip removed nodes to the left
            for (prev = (LockFreeNode) UnsafeAccess.unsafe.getObjectVolatile(this, prevOffset); prev != null && prev.isRemoved(); prev = (LockFreeNode) UnsafeAccess.unsafe.getObjectVolatile(prev, prevOffset)) {
            }
            Object nextValue = UnsafeAccess.unsafe.getObjectVolatile(this, nextOffset);
            LockFreeNode next;
            if (nextValue == closed) {
                next = null;
            } else {
                next = (LockFreeNode) nextValue;
            }
            while (true) {
                // node ends as the first successor that is not removed, or as the last removed one
                // when nothing follows it.
                LockFreeNode node = next;
                // skip removed nodes to the right, stopping at the last one
                if (node.isRemoved()) {
                    Object value = UnsafeAccess.unsafe.getObjectVolatile(node, nextOffset);
                    if (value == closed) {
                        next = null;
                    } else {
                        next = (LockFreeNode) value;
                    }
                    if (next != null) {
                        continue;
                    }
                }
                while (true) {
                    Object result = UnsafeAccess.unsafe.getObjectVolatile(node, prevOffset);
                    // A successor without a predecessor keeps null; otherwise its prev is swung to
                    // the live predecessor, bypassing this node and any removed ones between.
                    LockFreeNode expect = result == null ? null : prev;
                    Unsafe cas;
                    do {
                        cas = UnsafeAccess.unsafe;
                        if (cas.compareAndSwapObject(node, prevOffset, result, expect)) {
                            if (prev != null) {
                                // The forward link is set with a plain volatile write, after the
                                // backward one.
                                cas.putObjectVolatile(prev, nextOffset, node);
                            }
                            if (node.isRemoved()) {
                                Object after = cas.getObjectVolatile(node, nextOffset);
                                if ((after == closed ? null : (LockFreeNode) after) != null) {
                                    // The successor was removed meanwhile and has a successor of
                                    // its own, so the bypass is redone from scratch.
                                    continue retry;
                                }
                            }
                            if (prev != null && prev.isRemoved()) {
                                continue retry;
                            }
                            return;
                        }
                    } while (cas.getObjectVolatile(node, prevOffset) == result);
                }
            }
        }
    }

    public abstract boolean isRemoved();

    /**
     * Erased generics let any Throwable escape unchecked; the return type lets callers write throw
     * sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

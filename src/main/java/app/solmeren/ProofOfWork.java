/*
 * Searches for a counter that, hashed after the given prefix, matches a 32-byte target, using one
 * to eight threads. Worker i tests counters i, i+threads, i+2·threads and so on. The first match
 * claims a shared result with compare-and-set and raises a shared stop flag that ends every
 * worker. Each worker checks the deadline every 65536 tests, and solve waits for all of them. When
 * nothing is found, the first worker failure is rethrown; otherwise the result is the counter or
 * -1.
 */
package app.solmeren;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.text.StringsKt;
import kotlin.text.Charsets;
import kotlin.collections.IntIterator;
import unnamed.AppUtils2;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.CharsKt;
import unnamed.StringUtils;
import kotlin.collections.CollectionsKt;
import unnamed.LongSearcher;

import unnamed.Searcher;
import unnamed.Joiner;
import unnamed.ShortSearcher;
import unnamed.ActionDispatcher;

/**
 * Proof-of-work solver: searches, on several threads, for a counter that together with the
 * given prefix hashes (SHA-256) to match the 32-byte target, until found or the time runs out.
 */
public final class ProofOfWork {
    /**
     * Prefixes of up to 36 bytes get the short searcher, longer ones the long searcher.
     */
    private static final int MAX_PREFIX = 36;
    /**
     * Declared before IV and K because their initializers call words on this instance; placed
     * after them, it would still be null while they run.
     */
    public static final ProofOfWork INSTANCE = new ProofOfWork();

    private ProofOfWork() {}

    // SHA-256 initial hash values
    public static final int[] IV =
            ProofOfWork.INSTANCE.words(
                    "6a09e667 bb67ae85 3c6ef372 a54ff53a "
                            + "510e527f 9b05688c 1f83d9ab 5be0cd19");

    // SHA-256 round constants: 64 rounds, each with its constant
    public static final int[] K = ProofOfWork.INSTANCE.words(
                    "428a2f98 71374491 b5c0fbcf e9b5dba5 3956c25b 59f111f1 " +
                            "923f82a4 ab1c5ed5 d807aa98 12835b01 243185be 550c7dc3 " +
                            "72be5d74 80deb1fe 9bdc06a7 c19bf174 e49b69c1 efbe4786 " +
                            "0fc19dc6 240ca1cc 2de92c6f 4a7484aa 5cb0a9dc 76f988da " +
                            "983e5152 a831c66d b00327c8 bf597fc7 c6e00bf3 d5a79147 " +
                            "06ca6351 14292967 27b70a85 2e1b2138 4d2c6dfc 53380d13 " +
                            "650a7354 766a0abb 81c2c92e 92722c85 a2bfe8a1 a81a664b " +
                            "c24b8b70 c76c51a3 d192e819 d6990624 f40e3585 106aa070 " +
                            "19a4c116 1e376c08 2748774c 34b0bcb5 391c0cb3 4ed8aa4a " +
                            "5b9cca4f 682e6ff3 748f82ee 78a5636f 84c87814 8cc70208 " +
                            "90befffa a4506ceb bef9a3f7 c67178f2");

    /**
     * Each space-separated group is parsed as a long and cast to int, because Integer.parseInt
     * rejects values above 7fffffff; "ffffffff" becomes 4294967295 and then -1.
     */
    private int[] words(String hex) {
        Iterable parts = StringsKt.split(hex, new char[]{' '}, false, 0);
        ArrayList<Integer> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
        for (String pair : (Iterable<String>) parts) {
            CharsKt.checkRadix(16);

            list.add(Integer.valueOf((int) Long.parseLong(pair, 16)));
        }
        return CollectionsKt.toIntArray(list);
    }

    /**
     * Reads two characters per byte after trimming; an odd trailing character is dropped, so "abc"
     * gives one byte 0xab, and a non-hex pair throws NumberFormatException.
     */
    private byte[] hex(String hex) {
        String trimmed = StringUtils.trim(hex).toString();
        int length = trimmed.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int start = i * 2;
            String pair = trimmed.substring(start, start + 2);

            CharsKt.checkRadix(16);

            bytes[i] = (byte) Integer.parseInt(pair, 16);
        }
        return bytes;
    }

    /**
     * Writes the decimal digits of a non-negative number into the buffer from the offset and
     * returns how many digits were written.
     */
    public int digits(long n, byte[] buffer, int offset) {
        // Counts digits first so they can be written from the right; n = 407 gives 40, 4, 0 and
        // length 3, and n = 0 still gives length 1 so "0" is written.
        long remaining = n / 10;
        int length = 1;

        while (remaining > 0) {
            length++;
            remaining /= 10;
        }

        byte[] digits = buffer;
        long value = n;
        // Fills from the last digit back to the offset, 48 being the character '0'; the buffer
        // must have length bytes free from the offset, and n must not be negative.
        int index = offset + length - 1;

        if (offset <= index) {
            while (true) {
                digits[index] = (byte) (48 + value % 10);
                value /= 10;

                if (index == offset) {
                    break;
                }

                index--;
            }
        }

        return length;
    }

    /**
     * Reads four bytes big-endian; the 0xFF masks stop the sign of each byte spreading into the
     * higher bits.
     */
    public int word(byte[] bytes, int offset) {
        return ((0x000000FF & bytes[offset]) << 24) | ((0x000000FF & bytes[offset + 1]) << 16) | ((0x000000FF & bytes[offset + 2]) << 8) | ((0x000000FF & bytes[offset + 3]));
    }

    /**
     * Returns the counter found, or -1 if none was found in time.
     */
    public static long solve(String prefix, String targetHex, long timeoutMillis) {
        try {
            byte[] target = INSTANCE.hex(targetHex);
            if (target.length == 32) {
                byte[] head = prefix.getBytes(Charsets.UTF_8);
                // The deadline is on the nanoTime clock, so timeoutMillis is scaled by 1000000 to
                // nanoseconds.
                long deadline = timeoutMillis * 1_000_000 + System.nanoTime();
                // Capped at eight threads and never fewer than one.
                int threads = AppUtils2.clampInt(Runtime.getRuntime().availableProcessors(), 1, 8);

                AtomicLong found = new AtomicLong(-1L);
                AtomicBoolean stop = new AtomicBoolean(false);
                AtomicReference<Throwable> failure = new AtomicReference<>();

                IntRange range = RangesKt.until(0, threads);
                ArrayList<Thread> workers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                Iterator iterator = range.iterator();
                while (true) {
                    IntIterator ints = (IntIterator) iterator;
                    if (!ints.hasNext()) {
                        break;
                    }
                    // Each thread's starting counter is its own index, so together the threads
                    // cover every counter without overlap.
                    int nonce = ints.nextInt();
                    Thread t = new Thread(
                            () -> search(head, target, nonce, stop, found, threads, deadline, failure),
                            Joiner.prefixed(nonce, "solmeren-pow-")
                    );

                    // Workers run just below normal priority so other threads keep getting time.
                    t.setPriority(Thread.NORM_PRIORITY - 1);

                    workers.add(t);
                }

                for (Thread worker : workers) {
                    worker.start();
                }
                try {
                    for (Thread worker : workers) {
                        worker.join();
                    }
                } finally {
                    // An interrupted wait stops the workers too, so none searches on for a result
                    // that nobody reads.
                    stop.set(true);
                }

                // Nothing found: pass on a worker's failure, if there was one
                if (found.get() < 0L) {
                    Throwable error = failure.get();
                    if (error != null) {
                        throw error;
                    }
                }
                return found.get();
            }
            ActionDispatcher.throwIllegalArgument("the target is 32 bytes");
            return 0L;
        } catch (Throwable thrown) {
            // Every throwable, InterruptedException from join included, leaves unchanged and
            // unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // One worker: tests every threads-th counter from its own start until found, stopped or late.
    private static void search(byte[] head, byte[] target, int start, AtomicBoolean stop, AtomicLong found,
            int threads, long deadline, AtomicReference<Throwable> failure) {
        try {
            Searcher searcher = head.length <= MAX_PREFIX ? new ShortSearcher(head, target) : new LongSearcher(head, target);
            long counter = start;
            int tests = 0;

            // Rechecked before every test, so one worker's match, timeout or failure halts the
            // rest within a single test.
            while (!stop.get()) {
                if (searcher.matches(counter)) {
                    // Only the first match is stored; a later match from another worker just
                    // returns.
                    if (found.compareAndSet(-1L, counter)) {
                        stop.set(true);
                    }
                    return;
                }

                // With four threads, worker 1 tests 1, 5, 9 and so on.
                counter += threads;
                tests += 1;
                // check the clock every 65536 tests
                if ((tests & 0xFFFF) == 0 && System.nanoTime() > deadline) {
                    stop.set(true);
                }
            }
        }
        catch (Throwable thr) {
            // Keep the first failure and stop all workers
            //noinspection StatementWithEmptyBody
            while (!failure.compareAndSet(null, thr)
                    && failure.get() == null) {
            }
            stop.set(true);
        }
    }

    /**
     * T is erased, so the cast has no effect at run time and the throwable propagates as it is,
     * checked or not; the return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

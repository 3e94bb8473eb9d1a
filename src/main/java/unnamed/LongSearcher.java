/*
 * Searcher for longer prefixes: the whole 64-byte blocks of the prefix are hashed once up front,
 * and each test hashes only the remaining prefix bytes, the digits and the padding.
 */
package unnamed;

import app.solmeren.ProofOfWork;

public final class LongSearcher extends Searcher {
    private final int[] midstate = new int[8];
    private final int[] h = new int[8];
    private final byte[] buffer = new byte[128];
    private final int restLength;
    private final int doneBytes;

    public LongSearcher(byte[] head, byte[] target) {
        super(target);
        System.arraycopy(ProofOfWork.IV, 0, midstate, 0, 8);
        doneBytes = head.length / 64 * 64;
        for (int offset = 0; offset < doneBytes; offset += 64) {
            compress(midstate, head, offset);
        }
        restLength = head.length - doneBytes;
        System.arraycopy(head, doneBytes, buffer, 0, restLength);
    }

    @Override
    public boolean matches(long nonce) {
        int length = restLength + ProofOfWork.INSTANCE.digits(nonce, buffer, restLength);
        System.arraycopy(midstate, 0, h, 0, 8);
        return finish(h, buffer, 0, length, doneBytes + length);
    }
}

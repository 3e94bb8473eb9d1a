/*
 * Searcher for prefixes of up to 36 bytes: prefix, up to 19 digits and the padding fit in one
 * 64-byte block, so each test is a single compression.
 */
package unnamed;

import app.solmeren.ProofOfWork;

public final class ShortSearcher extends Searcher {
    private final byte[] buffer = new byte[64];
    private final int headLength;
    private final int[] h = new int[8];

    public ShortSearcher(byte[] head, byte[] target) {
        super(target);
        System.arraycopy(head, 0, buffer, 0, head.length);
        headLength = head.length;
    }

    @Override
    public boolean matches(long nonce) {
        int length = headLength + ProofOfWork.INSTANCE.digits(nonce, buffer, headLength);
        System.arraycopy(ProofOfWork.IV, 0, h, 0, 8);
        return finish(h, buffer, 0, length, length);
    }
}

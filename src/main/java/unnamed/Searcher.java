/*
 * Base of the proof-of-work searchers: matches(n) hashes the prefix followed by the decimal digits
 * of n with SHA-256 (constants from ProofOfWork) and compares the digest with the 32-byte target.
 */
package unnamed;

import app.solmeren.ProofOfWork;

public abstract class Searcher {
    protected final byte[] target;
    protected final int[] w = new int[64];

    protected Searcher(byte[] target) {
        this.target = target;
    }

    public abstract boolean matches(long nonce);

    // SHA-256 compression of the 64-byte block at offset into the state h
    protected final void compress(int[] h, byte[] block, int offset) {
        int[] k = ProofOfWork.K;
        for (int i = 0; i < 16; i++) {
            w[i] = ProofOfWork.INSTANCE.word(block, offset + i * 4);
        }
        for (int i = 16; i < 64; i++) {
            int s0 = Integer.rotateRight(w[i - 15], 7) ^ Integer.rotateRight(w[i - 15], 18) ^ (w[i - 15] >>> 3);
            int s1 = Integer.rotateRight(w[i - 2], 17) ^ Integer.rotateRight(w[i - 2], 19) ^ (w[i - 2] >>> 10);
            w[i] = w[i - 16] + s0 + w[i - 7] + s1;
        }
        int a = h[0], b = h[1], c = h[2], d = h[3], e = h[4], f = h[5], g = h[6], hh = h[7];
        for (int i = 0; i < 64; i++) {
            int t1 = hh + (Integer.rotateRight(e, 6) ^ Integer.rotateRight(e, 11) ^ Integer.rotateRight(e, 25))
                    + ((e & f) ^ (~e & g)) + k[i] + w[i];
            int t2 = (Integer.rotateRight(a, 2) ^ Integer.rotateRight(a, 13) ^ Integer.rotateRight(a, 22))
                    + ((a & b) ^ (a & c) ^ (b & c));
            hh = g;
            g = f;
            f = e;
            e = d + t1;
            d = c;
            c = b;
            b = a;
            a = t1 + t2;
        }
        h[0] += a;
        h[1] += b;
        h[2] += c;
        h[3] += d;
        h[4] += e;
        h[5] += f;
        h[6] += g;
        h[7] += hh;
    }

    // Pads the message ending at length in the buffer from blockStart, hashes the tail blocks
    // into h and compares the digest with the target.
    protected final boolean finish(int[] h, byte[] buffer, int blockStart, int length, long totalBytes) {
        buffer[length] = (byte) 0x80;
        int end = length + 1 + 8 <= blockStart + 64 ? blockStart + 64 : blockStart + 128;
        for (int i = length + 1; i < end - 8; i++) {
            buffer[i] = 0;
        }
        long bits = totalBytes * 8;
        for (int i = 0; i < 8; i++) {
            buffer[end - 1 - i] = (byte) (bits >>> (8 * i));
        }
        for (int offset = blockStart; offset < end; offset += 64) {
            compress(h, buffer, offset);
        }
        for (int i = 0; i < 8; i++) {
            if (h[i] != ProofOfWork.INSTANCE.word(target, i * 4)) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Discards all output but keeps OutputStream's argument checks: array writes reject a null array,
 * and the ranged write also rejects an out-of-range off/len.
 */
package unnamed;

import java.io.OutputStream;
import com.google.common.base.Preconditions;

/** Output stream that discards everything written to it. */
public final class NullOutputStream extends OutputStream {

	@Override
	public void write(int b) {
	}

	@Override
	public void write(byte[] b, int off, int len) {
		b.getClass();
		Preconditions.checkPositionIndexes(off, off + len, b.length);
	}

	@Override
	public void write(byte[] b) {
		b.getClass();
	}

	@Override
	public String toString() {
		return "ByteStreams.nullOutputStream()";
	}
}

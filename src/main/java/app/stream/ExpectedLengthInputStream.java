/*
 * Wraps a stream that should deliver a known number of bytes, and turns an early end of stream
 * into an IOException. Every read path passes its count through countBytes. countBytes adds
 * non-negative counts to bytesRead and, at end of stream, compares the total with expectedLength.
 */
package app.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ExpectedLengthInputStream extends FilterInputStream {
    private int bytesRead;
    private final long expectedLength;

    public static InputStream wrap(InputStream other, long expectedLength) {
        return new ExpectedLengthInputStream(other, expectedLength);
    }

    ExpectedLengthInputStream(InputStream in, long expectedLength) {
        super(in);
        this.expectedLength = expectedLength;
    }

    @Override
    public synchronized int available() throws IOException {
        return (int) Math.max(expectedLength - bytesRead, in.available());
    }

    @Override
    public synchronized int read() throws IOException {
        int value = super.read();
        // A single-byte read counts as one byte, not as the value read.
        countBytes(value >= 0 ? 1 : -1);
        return value;
    }

    private int countBytes(int read) throws IOException {
        if (read >= 0) {
            bytesRead += read;
        } else if (expectedLength - bytesRead > 0) {
            throw new IOException("Failed to read all expected data"
                    + ", expected: " + expectedLength
                    + ", but read: " + bytesRead);
        }
        return read;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Routes through the three-argument read so the bytes are counted only once.
        return read(buffer, 0 /*byteOffset*/, buffer.length /*byteCount*/);
    }

    @Override
    public synchronized int read(byte[] bytes, int byteOffset, int byteCount) throws IOException {
        return countBytes(super.read(bytes, byteOffset, byteCount));
    }
}

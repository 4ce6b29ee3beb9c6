/*
 * Caps reads and skips at the readLimit given to the last mark call, so a caller cannot consume
 * more than it can reset back over. markLimit holds the bytes still allowed. clampToLimit shrinks
 * each request to that amount, and updateRemaining subtracts what was actually consumed. reset
 * rewinds the wrapped stream and lifts the cap.
 */
package app.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReadLimitInputStream extends FilterInputStream {

    /**
     * Integer.MIN_VALUE means no mark is active, so requests pass through uncapped.
     */
    private int markLimit = Integer.MIN_VALUE;

    public ReadLimitInputStream(InputStream in) {
        super(in);
    }

    private long clampToLimit(long desired) {
        if (markLimit == 0) {
            // With zero bytes remaining, this reports end of stream without touching the wrapped
            // stream.
            return -1;
        }
        if (markLimit != Integer.MIN_VALUE && desired > markLimit) {
            return markLimit;
        }
        return desired;
    }

    /**
     * Updates our local mark limit based on the amount read. If no limit is set or the
     * amount read is -1, nothing is done.
     *
     * @param amountRead The amount read.
     */
    private void updateRemaining(long amountRead) {
        if (markLimit == Integer.MIN_VALUE || amountRead == -1) {
            // Either there's no limit, or the end of the stream was reached.
            return;
        }
        markLimit -= (int) amountRead;
    }


    @Override
    public int available() throws IOException {
        return markLimit == Integer.MIN_VALUE ? super.available() : Math.min(markLimit, super.available());
    }

    @Override
    public void mark(int readLimit) {
        super.mark(readLimit);
        this.markLimit = readLimit;
    }

    @Override
    public int read() throws IOException {
        long amountToRead = clampToLimit(1);
        if (amountToRead == -1) {
            return -1;
        }

        int value = super.read();
        updateRemaining(1);
        return value;
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        markLimit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long n) throws IOException {
        n = clampToLimit(n);
        if (n == -1) {
            return -1;
        }

        long skipped = super.skip(n);
        updateRemaining(skipped);
        return skipped;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // Example: after mark(10), a request for 100 bytes asks for only 10. Once those 10 are
        // read, further reads return -1 until reset.
        byteCount = (int) clampToLimit(byteCount);
        if (byteCount == -1) {
            return -1;
        }

        int bytesRead = super.read(buffer, byteOffset, byteCount);
        updateRemaining(bytesRead);
        return bytesRead;
    }
}

/*
 * Pooled wrapper around another stream whose reads and skips never throw; a failure is stored and
 * read back with getException. obtain takes an instance from a shared queue, or makes a new one,
 * and binds it to the given stream. recycle clears the stream and the stored exception and returns
 * the instance to the queue. After recycle the instance must not be used until obtained again,
 * because its wrapped stream is null.
 */
package app.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;
import com.bumptech.glide.util.Util;

public class RecyclableInputStream extends InputStream {
    /**
     * Shared by all callers, so every access synchronizes on the queue itself.
     */
    private static final Queue<RecyclableInputStream> pool = Util.createQueue(0);
    private InputStream wrapped;
    private IOException exception;

    public static RecyclableInputStream obtain(InputStream wrapped) {
        RecyclableInputStream result;
        synchronized (pool) {
            result = pool.poll();
        }
        if (result == null) {
            result = new RecyclableInputStream();
        }
        result.init(wrapped);

        return result;
    }

    RecyclableInputStream() {
    }

    void init(InputStream wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public int available() throws IOException {
        return wrapped.available();
    }

    @Override
    public void close() throws IOException {
        // Passes the close to the wrapped stream; recycle never closes it.
        wrapped.close();
    }

    /** The last exception swallowed by a read or skip, if any. */
    public IOException getException() {
        return exception;
    }

    public void recycle() {
        exception = null;
        wrapped = null;
        synchronized (pool) {
            pool.offer(this);
        }
    }

    @Override
    public void mark(int readlimit) {
        wrapped.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return wrapped.markSupported();
    }

    @Override
    public int read() throws IOException {
        int result = -1;
        try {
            result = wrapped.read();
        } catch (IOException e) {
            this.exception = e;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int result = -1;
        try {
            result = wrapped.read(buffer);
        } catch (IOException e) {
            this.exception = e;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int result = -1;
        try {
            result = wrapped.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            this.exception = e;
        }
        return result;
    }

    @Override
    public synchronized void reset() throws IOException {
        wrapped.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long result = 0;
        try {
            result = wrapped.skip(byteCount);
        } catch (IOException e) {
            // A failed skip reports zero bytes skipped and stores the exception.
            this.exception = e;
        }
        return result;
    }
}

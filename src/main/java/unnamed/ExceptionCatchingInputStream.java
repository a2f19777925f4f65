/*
 * Wraps another input stream so that failed reads look like end of stream and failed skips look
 * like a zero skip, while the IOException is stored for the caller to fetch with getException
 * afterwards. Instances are recycled through a shared pool: obtain takes or creates one and
 * attaches a stream, and release detaches it and returns it to the pool.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * An {@link InputStream} that catches {@link IOException}s thrown while reading or skipping and
 * keeps them so that they can be handled later.
 */
public class ExceptionCatchingInputStream extends InputStream {

  /**
   * Shared across threads; every poll and offer is synchronized on the queue itself.
   */
  private static final Queue<ExceptionCatchingInputStream> POOL = Queues.createQueue(0);

  private InputStream wrapped;

  private IOException exception;


  public static ExceptionCatchingInputStream obtain(InputStream toWrap) {
    ExceptionCatchingInputStream result;
    synchronized (POOL) {
      result = POOL.poll();
    }
    // An empty pool means a fresh instance is built, so obtain never returns null.
    if (result == null) {
      result = new ExceptionCatchingInputStream();
    }

    result.setStream(toWrap);

    return result;
  }

  ExceptionCatchingInputStream() {
    // Do nothing.
  }

  void setStream(InputStream toWrap) {
    this.wrapped = toWrap;
  }

  @Override
  public int available() throws IOException {
    return wrapped.available();
  }

  @Override
  public void close() throws IOException {
    wrapped.close();
  }

  @Override
  public void mark(int readLimit) {
    wrapped.mark(readLimit);
  }

  @Override
  public boolean markSupported() {
    return wrapped.markSupported();
  }

  @Override
  public int read(byte[] buffer) throws IOException {
    int read;
    try {
      read = wrapped.read(buffer);
    } catch (IOException e) {
      // Only the latest failure is kept, and returning -1 makes callers stop as if the stream had
      // ended.
      exception = e;
      return -1;
    }
    return read;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    int read;
    try {
      read = wrapped.read(buffer, offset, length);
    } catch (IOException e) {
      exception = e;
      return -1;
    }
    return read;
  }

  @Override
  public synchronized void reset() throws IOException {
    wrapped.reset();
  }

  @Override
  public long skip(long byteCount) throws IOException {
    long skipped;
    try {
      skipped = wrapped.skip(byteCount);
    } catch (IOException e) {
      exception = e;
      // A failed skip reports zero bytes skipped rather than throwing.
      return 0;
    }
    return skipped;
  }

  @Override
  public int read() throws IOException {
    int value;
    try {
      value = wrapped.read();
    } catch (IOException e) {
      exception = e;
      return -1;
    }
    return value;
  }

  public IOException getException() {
    return exception;
  }

  /**
   * Clearing the exception first means the next obtain never sees a stale failure; after release
   * the instance must not be used, since wrapped is null and every delegating method would throw.
   */
  public void release() {
    this.exception = null;
    this.wrapped = null;
    synchronized (POOL) {
      POOL.offer(this);
    }
  }
}

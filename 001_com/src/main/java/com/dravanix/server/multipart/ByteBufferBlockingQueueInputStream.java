package com.dravanix.server.multipart;

import com.dravanix.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lombok.extern.log4j.Log4j2;

/**
 * Thread-safe input stream to pass bytes via {@link ByteBuffer} to reader via blocking queue. A
 * reader can request bytes and the input stream will retrieve the next buffered bytes from the
 * queue on-demand. This makes it possible to dynamically extend the input data while allowing
 * blocking, reading behaviour. This is the ideal method for streaming data with inputs from
 * individual enqueueable data. Queueing and signaling methods can throw an InterruptedException if
 * the internal queue operation is interrupted.
 *
 * <p>Information: skipping bytes, reading n or all bytes and transferring to an output stream are
 * not supported and throw UnsupportedOperationException.
 */
@Log4j2
public class ByteBufferBlockingQueueInputStream extends InputStream {

  private final long opTimeOut;
  private final TimeUnit opTimeOutUnit;
  private final LinkedBlockingQueue<ByteBuffer> buffers;
  /**
   * Buffer being drained by read(); a new one is polled only once it has no bytes left.
   */
  private ByteBuffer currentBuffer;
  /**
   * Set once an end-signaling buffer was polled; later reads return -1 without polling.
   */
  private boolean endReached;

  public ByteBufferBlockingQueueInputStream(int capacity, long opTimeOut, TimeUnit opTimeOutUnit) {
    Assert.isTrue(
        capacity > 0, "Capacity for queue must be greater than 0, received %d.".formatted(capacity));
    Assert.isTrue(
        opTimeOut > 0, "Timeout for operations must be greater than 0, received %d.".formatted(opTimeOut));
    Assert.notNull(opTimeOutUnit, "Timeout unit must not be null!");
    this.opTimeOut = opTimeOut;
    this.opTimeOutUnit = opTimeOutUnit;

    this.buffers = new LinkedBlockingQueue<>(capacity);
    // Zero-length start buffer makes the first read poll the queue. The end-signal check only
    // applies to polled buffers, so this one never ends the stream.
    this.currentBuffer = ByteBuffer.allocate(0);
  }

  public void queue(byte[] b, int off, int len) throws InterruptedException {
    this.offer(this.asBuffer(b, off, len));
  }

  // len is the exclusive end index within b
  private ByteBuffer asBuffer(byte[] b, int off, int len) {
    // The bytes are copied, so the caller may reuse its array once queue returns. Example: off 4,
    // len 10 gives a 6-byte buffer.
    var buffer = ByteBuffer.allocateDirect(len - off);
    buffer.put(b, off, len - off);
    // Rewind after put so the reader starts at position 0 of the copied bytes.
    buffer.rewind();
    return buffer;
  }

  private void offer(ByteBuffer buffer) throws InterruptedException {
    // Waits up to the operation timeout for free space when the queue holds capacity buffers.
    if (!this.buffers.offer(buffer, this.opTimeOut, this.opTimeOutUnit)) {
      throw new IllegalStateException(
          "Queue had no free space within %d %s, buffer could not be queued!"
              .formatted(this.opTimeOut, this.opTimeOutUnit));
    }
  }

  /**
   * This method signals the abort of reading. This causes all registered buffers in the queue to be
   * removed. This method cleans up the buffers only if the caller has not received all registered
   * buffers. It is thread-safe. This method should always be called in the calling code if an abort
   * is called. It is allowed to call this method eventually multiple times if an exception occurs
   * more than once.
   *
   * @throws InterruptedException Thrown if interrupted while enqueueing the end-signaling-buffer.
   */
  public void signalAbort() throws InterruptedException {
    // Emptying the queue first leaves room for the end signal, so the reader sees the end next.
    // Bytes left in the current buffer are still returned first.
    this.cleanUp();
    this.offer(createEndSignalingBuffer());
  }

  private void cleanUp() {
    this.buffers.forEach(ByteBuffer::clear);
    this.buffers.clear();
  }

  private ByteBuffer createEndSignalingBuffer() {
    // Capacity 0 marks the end, so queueing an empty range (len == off) also ends the stream.
    return ByteBuffer.allocate(0);
  }

  /**
   * Signals to receiving code that no more data will be received. This enables receiving code to
   * report that no more data will come once the buffered data was read. This method must be executed
   * by the sending code once all remaining buffers were sent. Note: The caller of this method should
   * make an eventually needed external synchronization sure to prevent interleaving calls.
   *
   * @throws InterruptedException Thrown if interrupted while enqueueing the end-signaling-buffer.
   */
  public void signalComplete() throws InterruptedException {
    this.offer(createEndSignalingBuffer());
  }

  @Override
  public synchronized int read(byte[] b, int off, int len) throws IOException {
    // A single call returns bytes from at most one buffer, so it may return fewer than len.
    if (this.endReached) {
      return -1;
    }
    if (!this.currentBuffer.hasRemaining()) {
      try {
        // poll returns null if nothing arrives within the timeout.
        this.currentBuffer = this.buffers.poll(this.opTimeOut, this.opTimeOutUnit);
      } catch (InterruptedException e) {
        log.error("Error on polling byte buffer!", e);
        throw new IOException(e);
      }
      if (Objects.isNull(this.currentBuffer)) {
        log.error(
            "Waited {} {} for next buffer but only null was returned. This happens when no new buffers were queued within this time or an end-signaling-buffer was not properly queued although no new buffers were expected.",
            this.opTimeOut,
            this.opTimeOutUnit);
        throw new IOException("Unexpectedly received no additional buffers!");
      }
      if (this.isEndSignalingBuffer(this.currentBuffer)) {
        // The end is remembered, so a later read returns -1 again without polling.
        this.endReached = true;
        return -1;
      }
    }

    var bytesToRead = Math.min(len, this.currentBuffer.remaining());
    this.currentBuffer.get(b, off, bytesToRead);
    return bytesToRead;
  }

  private boolean isEndSignalingBuffer(ByteBuffer buffer) {
    return buffer.capacity() == 0;
  }

  @Override
  public int read(byte[] b) throws IOException {
    return this.read(b, 0, b.length);
  }

  @Override
  public int read() throws IOException {
    var read = new byte[1];
    // Masking maps the byte to 0..255 so that 0xFF is not mistaken for -1.
    return this.read(read, 0, read.length) == -1 ? -1 : read[0] & 0xFF;
  }

  @Override
  public void close() throws IOException {
    // Drops queued buffers but queues no end signal, so a blocked reader only stops when its poll
    // times out.
    this.cleanUp();
  }

  @Override
  public int readNBytes(byte[] b, int off, int len) throws IOException {
    throw new UnsupportedOperationException("Read n bytes with byte array is not supported!");
  }

  @Override
  public byte[] readNBytes(int len) throws IOException {
    throw new UnsupportedOperationException("Read n bytes with length is not supported!");
  }

  @Override
  public byte[] readAllBytes() throws IOException {
    throw new UnsupportedOperationException("Read all bytes is not supported!");
  }

  @Override
  public long transferTo(OutputStream out) throws IOException {
    throw new UnsupportedOperationException("Transfer to output stream is not supported!");
  }

  @Override
  public long skip(long n) throws IOException {
    throw new UnsupportedOperationException("Skipping bytes is not supported!");
  }

  @Override
  public void skipNBytes(long n) throws IOException {
    throw new UnsupportedOperationException("Skipping bytes is not supported!");
  }
}

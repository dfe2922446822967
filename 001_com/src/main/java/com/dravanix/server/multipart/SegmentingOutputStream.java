/*
 * Splits an upload of known size into segments and uploads each one while bytes are still being
 * written. Every write is cut at segment boundaries, each piece is queued into the current
 * segment's ByteBufferBlockingQueueInputStream, and one worker thread hands that stream to the
 * upload transfer manager and then commits the segment. A full segment's stream is signalled
 * complete and the next segment is created, until the written total equals the file size, when the
 * writer waits for all uploads. Any failure closes the stream, aborting the current segment and
 * stopping the worker.
 */
package com.dravanix.server.multipart;

import com.dravanix.model.ISegment;
import com.dravanix.server.manager.transfer.IRestUploadTransferManager;
import com.dravanix.server.manager.transfer.ISegmentSizeManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.jetbrains.annotations.NotNull;
import org.springframework.util.Assert;

/**
 * Output stream implementation that calculates when a new segment has to be created as well as
 * processes the stored data and uploades it to the backend. Any call of {@link
 * SegmentingOutputStream#write(byte[], int, int)} can throw an exception if it was not possible to
 * process the data in time.
 */
@Log4j2
public class SegmentingOutputStream extends OutputStream {

  private final String fileNodeUuid;
  private final long fileSize;
  private final int queueCapacity;
  private final long opTimeoutInSeconds;

  // provides the maximum size in bytes for a segment
  private final ISegmentSizeManager segmentSizeManager;
  private final long maxSegmentSize;
  private final IRestUploadTransferManager restUploadTransferManager;

  private final ExecutorService executor;

  /**
   * Set by the worker thread when a segment upload or commit fails and read by the writing thread
   * after the tasks terminated, hence volatile.
   */
  private volatile Exception segmentProcessingError;

  /**
   * Replaced after every write; holds the active segment, its remaining capacity, its content
   * stream and the running total of bytes written.
   */
  private SegmentingState currentState;

  public SegmentingOutputStream(
      String fileNodeUuid,
      long fileSize,
      int queueCapacity,
      long opTimeoutInSeconds,
      IRestUploadTransferManager restUploadTransferManager,
      ISegmentSizeManager segmentSizeManager)
      throws IOException {
    Assert.isTrue(
        queueCapacity > 0,
        "Queue capacity (received %d) must be greater than 0!".formatted(queueCapacity));
    Assert.isTrue(
        opTimeoutInSeconds > 0,
        "Operations timeout (received %d seconds) must be greater than 0!"
            .formatted(opTimeoutInSeconds));
    // A positive size is required because completion is detected only when the written total
    // reaches exactly this value.
    Assert.isTrue(fileSize > 0, "File size (received %d) must be greater than 0!".formatted(fileSize));

    this.fileNodeUuid = fileNodeUuid;
    this.fileSize = fileSize;
    this.queueCapacity = queueCapacity;
    this.opTimeoutInSeconds = opTimeoutInSeconds;
    this.maxSegmentSize = segmentSizeManager.getMaxSegmentSize();
    this.segmentSizeManager = segmentSizeManager;

    this.restUploadTransferManager = restUploadTransferManager;
    // Single thread: a segment's upload task starts only after the previous one finished, so bytes
    // for the next segment wait in its queue meanwhile, and queueing fails with
    // IllegalStateException if that queue stays full for the operation timeout.
    this.executor =
        Executors.newSingleThreadExecutor(
            new BasicThreadFactory.Builder().namingPattern("Segment-%d").daemon(false).build());
    this.restUploadTransferManager.prepareUpload(this.fileNodeUuid);
    this.currentState = this.createInitState();
  }

  private SegmentingState createInitState() throws IOException {
    var segment = this.createSegment(0);
    return SegmentingState.build(
        segment,
        SegmentCapacity.calculate(segment.getLength()),
        this.startSegmentProcessing(segment),
        0);
  }

  private ISegment createSegment(int segmentIndex) throws IOException {
    var segmentSize = this.calculateBytesForSegment(segmentIndex);
    return this.restUploadTransferManager.createSegment(this.fileNodeUuid, segmentIndex, segmentSize);
  }

  private long calculateBytesForSegment(int segmentIndex) {
    return this.segmentSizeManager.calculateBytesForSegment(
        this.fileSize, segmentIndex, this.maxSegmentSize);
  }

  private ByteBufferBlockingQueueInputStream startSegmentProcessing(ISegment segment) {
    var contentStream =
        new ByteBufferBlockingQueueInputStream(
            this.queueCapacity, this.opTimeoutInSeconds, TimeUnit.SECONDS);
    // Commit runs only after write on the same stream returned without error; a failure is stored
    // in segmentProcessingError because an exception from a submitted task is otherwise kept only
    // in its unread Future.
    this.executor.submit(
        () -> {
          try {
            this.restUploadTransferManager.write(segment, contentStream);
            this.restUploadTransferManager.commitUploadedSegment(segment);
          } catch (Exception e) {
            this.segmentProcessingError = e;
            log.error("Error on processing segment with uuid [{}]!\n{}", segment.getUuid(), e);
            throw new RuntimeException(e);
          }
        });
    return contentStream;
  }

  @Override
  public void write(int b) throws IOException {
    this.write(new byte[] {(byte) b}, 0, 1);
  }

  @Override
  public void write(@NotNull byte[] b) throws IOException {
    this.write(b, 0, b.length);
  }

  @Override
  public void write(@NotNull byte[] b, int off, int len) throws IOException {
    try {
      // the internal write methods take an exclusive end index instead of a length
      this.currentState = this.write(this.currentState, b, off, off + len);
      // Equality with the file size marks the last byte, so the writer waits here for all segment
      // uploads and reports any stored error.
      if (this.currentState.getWrittenBytesCount() == this.fileSize) {
        this.awaitTasksToTerminate();
      }
    } catch (Exception e) {
      // On any failure the current segment is aborted and the worker interrupted before the error
      // is rethrown as IOException.
      this.close();
      throw new IOException("Error on uploading using segmenting output stream!", e);
    }
  }

  private SegmentingState write(SegmentingState state, byte[] b, int off, int len)
      throws IOException, InterruptedException {
    // Here len is an exclusive end index, so len - off is the number of bytes offered to the
    // current segment.
    var capacity = SegmentCapacity.calculate(state.getCapacity(), (long) len - off);
    switch (capacity.getStatus()) {
      case NOT_FULL:
        return this.writeToSegment(state, b, off, len);
      case FILLED:
        return this.handleFilled(state, b, off, len);
      case OVERFLOW:
        // The bytes in the overflow are way smaller than the values covered by int, therefore the
        // exact value here is never possibly out of integer range.
        var bytesForFilledSegment = Math.toIntExact(len - Math.abs(capacity.getRemaining()));
        return this.write(
            this.handleFilled(state, b, off, bytesForFilledSegment), b, bytesForFilledSegment, len);
      default:
        throw new IllegalArgumentException("Unhandled forecast capacity status " + capacity.getStatus());
    }
  }

  private SegmentingState writeToSegment(SegmentingState state, byte[] b, int off, int len)
      throws InterruptedException {
    state.getContentStream().queue(b, off, len);
    return SegmentingState.updateWriteProgress(state, (long) len - off);
  }

  private SegmentingState handleFilled(SegmentingState state, byte[] b, int off, int len)
      throws IOException, InterruptedException {
    var filledState = this.fillSegment(state, b, off, len);
    // No further segment is created once the whole file size was written, so the final state keeps
    // pointing to the last segment.
    if (filledState.getWrittenBytesCount() < this.fileSize) {
      filledState = this.initializeNextSegment(filledState);
    }
    return filledState;
  }

  private SegmentingState fillSegment(SegmentingState state, byte[] b, int off, int len)
      throws InterruptedException {
    var writtenState = this.writeToSegment(state, b, off, len);
    writtenState.getContentStream().signalComplete();
    return writtenState;
  }

  private SegmentingState initializeNextSegment(SegmentingState state) throws IOException {
    var segment = this.createSegment(state.getSegment().getSegmentIndex() + 1);
    return SegmentingState.build(
        segment,
        SegmentCapacity.calculate(segment.getLength()),
        this.startSegmentProcessing(segment),
        state.getWrittenBytesCount());
  }

  private void awaitTasksToTerminate() throws InterruptedException {
    this.executor.shutdown();
    // shutdown lets queued uploads finish; if they are not done within the timeout, the write
    // fails.
    if (!this.executor.awaitTermination(this.opTimeoutInSeconds, TimeUnit.SECONDS)) {
      throw new IllegalStateException("Segment uploads did not finish within the operation timeout!");
    }
    if (this.segmentProcessingError != null) {
      throw new IllegalStateException("Error on processing segments!", this.segmentProcessingError);
    }
  }

  @Override
  public void close() throws IOException {
    try {
      // Aborting discards queued buffers and enqueues an end signal, so a worker blocked reading
      // this stream returns instead of waiting.
      this.currentState.getContentStream().signalAbort();
    } catch (InterruptedException e) {
      throw new IOException(e);
    }
    this.executor.shutdownNow();
    super.close();
  }
}

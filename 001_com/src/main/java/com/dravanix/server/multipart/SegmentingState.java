/*
 * Immutable snapshot of segmenting progress: the active segment, its remaining capacity, the
 * stream feeding its upload and the total bytes written across all segments.
 */
package com.dravanix.server.multipart;

import com.dravanix.model.ISegment;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
class SegmentingState {

  private final ISegment segment;
  private final SegmentCapacity capacity;
  private final ByteBufferBlockingQueueInputStream contentStream;
  private final long writtenBytesCount;

  public static SegmentingState build(
      ISegment segment,
      SegmentCapacity capacity,
      ByteBufferBlockingQueueInputStream contentStream,
      long writtenBytesCount) {
    return new SegmentingState(segment, capacity, contentStream, writtenBytesCount);
  }

  /**
   * Returns a new state for the same segment and stream: capacity 100 and total 300 with progress
   * 40 become capacity 60 and total 340.
   */
  public static SegmentingState updateWriteProgress(
      SegmentingState state, long writtenBytesProgress) {
    var capacity = SegmentCapacity.calculate(state.getCapacity(), writtenBytesProgress);
    var updatedWrittenBytesCount = state.getWrittenBytesCount() + writtenBytesProgress;
    return build(state.getSegment(), capacity, state.getContentStream(), updatedWrittenBytesCount);
  }
}

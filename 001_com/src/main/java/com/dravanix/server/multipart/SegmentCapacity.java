/*
 * Immutable record of how many bytes a segment can still take and whether that count is positive,
 * zero or negative.
 */
package com.dravanix.server.multipart;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
final class SegmentCapacity {

  private final long remaining;
  private final Status status;

  public static SegmentCapacity calculate(long remaining) {
    return new SegmentCapacity(remaining, Status.determine(remaining));
  }

  /**
   * Subtracts the progress from the previous remaining count: remaining 10 with progress 4 gives 6
   * (NOT_FULL), progress 10 gives 0 (FILLED), progress 12 gives -2 (OVERFLOW).
   */
  public static SegmentCapacity calculate(SegmentCapacity previous, long processedByteCountProgress) {
    return calculate(previous.getRemaining() - processedByteCountProgress);
  }

  public enum Status {
    NOT_FULL,
    FILLED,
    OVERFLOW;

    private static Status determine(long remaining) {
      if (remaining > 0) {
        return NOT_FULL;
      } else if (remaining < 0) {
        return OVERFLOW;
      }
      return FILLED;
    }
  }
}

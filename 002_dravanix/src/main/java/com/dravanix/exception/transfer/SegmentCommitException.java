/*
 * Checked transfer failure for one segment, identified by deliverable uuid, segment index and
 * segment uuid; MultiSegmentCommitException gathers several of these as suppressed exceptions.
 */
package com.dravanix.exception.transfer;

import lombok.Getter;

/**
 * A single segment of a deliverable could not be committed.
 */
public class SegmentCommitException extends TransferException {

    private static final long serialVersionUID = -4316618857708562373L;

    @Getter
    private final String deliverableUuid;

    @Getter
    private final int segmentIndex;

    @Getter
    private final String segmentUuid;

    /**
     * The identifiers are stored as given, without checks, so null uuids or a negative index pass
     * through unchanged.
     */
    public SegmentCommitException(final String message, final String deliverableUuid, final int segmentIndex, final String segmentUuid) {
        super(message);
        this.deliverableUuid = deliverableUuid;
        this.segmentIndex = segmentIndex;
        this.segmentUuid = segmentUuid;
    }

    /**
     * Same as above, but keeps the underlying failure as cause.
     */
    public SegmentCommitException(final String message, final Throwable cause, final String deliverableUuid, final int segmentIndex,
            final String segmentUuid) {
        super(message, cause);
        this.deliverableUuid = deliverableUuid;
        this.segmentIndex = segmentIndex;
        this.segmentUuid = segmentUuid;
    }
}

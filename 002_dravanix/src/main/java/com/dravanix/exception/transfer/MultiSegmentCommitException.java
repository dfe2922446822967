package com.dravanix.exception.transfer;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Several segments could not be committed; each failure is attached as suppressed exception.
 */
public class MultiSegmentCommitException extends TransferException {

    private static final long serialVersionUID = -2075305482299335187L;

    public MultiSegmentCommitException(final List<SegmentCommitException> segmentCommitExceptions) {
        super(segmentCommitExceptions.size() + " segment(s) could not be committed: "
                + segmentCommitExceptions.stream().map(Throwable::getMessage).collect(Collectors.joining(" ")));
        segmentCommitExceptions.forEach(this::addSuppressed);
    }
}

package com.dravanix.exception.transfer;

import lombok.Getter;

/**
 * An uploaded request is bigger than the maximal upload size. Sizes are byte counts; the actual size is -1 when unknown.
 */
public class MaxUploadSizeExceededException extends TransferException {

    private static final long serialVersionUID = 462131824829681416L;

    @Getter
    private final long maxUploadSize;

    @Getter
    private final long actualSize;

    public MaxUploadSizeExceededException(final String message, final long maxUploadSize, final long actualSize) {
        super(message);
        this.maxUploadSize = maxUploadSize;
        this.actualSize = actualSize;
    }
}

package com.dravanix.exception;

import com.dravanix.exception.transfer.TransferException;

/**
 * Exception thrown in case an upload is paused.
 *
 */
public class UploadPausedException extends TransferException {

    /**
     * A subtype of TransferException, so handlers that catch transfer failures also receive pauses
     * unless they catch this type first.
     */
    private static final long serialVersionUID = -3992162472662429107L;

    /**
     * Creates a {@link UploadPausedException}.
     *
     * @param message the detail message
     * @param cause the cause
     */
    public UploadPausedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a {@link UploadPausedException}.
     *
     * @param message the detail message
     */
    public UploadPausedException(String message) {
        super(message);
    }

}

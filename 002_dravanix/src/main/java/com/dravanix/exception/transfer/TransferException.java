package com.dravanix.exception.transfer;

/**
 * Checked exception for a failed transfer of files or segments.
 */
public class TransferException extends Exception {

    private static final long serialVersionUID = -4214432264159407811L;

    public TransferException(final String message) {
        super(message);
    }

    public TransferException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

package com.dravanix.exception.transfer;

/**
 * Checked exception for a download requested while the (virus) review of the share failed or is not completed yet.
 * It is no TransferException, so it is handled apart from transfer failures.
 */
public class ReviewNotYetFinishedException extends Exception {

    private static final long serialVersionUID = 878613296853844122L;

    public ReviewNotYetFinishedException(final String message) {
        super(message);
    }

    public ReviewNotYetFinishedException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

package com.dravanix.exception.transfer;

/**
 * A voter refused to authorize a transfer ticket.
 */
public class TransferAuthorizationFailedException extends TransferException {

    private static final long serialVersionUID = 2287064289084170326L;

    public TransferAuthorizationFailedException(final String message) {
        super(message);
    }
}

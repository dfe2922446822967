package com.dravanix.exception.transfer;

/**
 * The segment transfer cache of a ticket is locked by another transfer.
 */
public class TransferCacheLockedException extends TransferException {

    private static final long serialVersionUID = -1719494088131168996L;

    public TransferCacheLockedException(final String message) {
        super(message);
    }
}

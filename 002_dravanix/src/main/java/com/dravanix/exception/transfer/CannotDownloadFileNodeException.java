package com.dravanix.exception.transfer;

/**
 * A file cannot be added to a download ticket, because it is deleted or not completely transferred yet.
 */
public class CannotDownloadFileNodeException extends TransferException {

    private static final long serialVersionUID = -1278128578875364775L;

    public CannotDownloadFileNodeException(final String message) {
        super(message);
    }
}

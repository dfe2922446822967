package com.dravanix.exception;

/**
 * Checked exception for a download that cannot be prepared, e.g. no download ticket could be created.
 */
public class DownloadException extends Exception {

    private static final long serialVersionUID = 1729307124722325904L;

    public DownloadException(final String message) {
        super(message);
    }

    public DownloadException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

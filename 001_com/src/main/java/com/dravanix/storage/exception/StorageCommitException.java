package com.dravanix.storage.exception;

/**
 * Thrown when a filenode object has not been committed before accessing its
 * inputstream.
 */
public class StorageCommitException extends StorageException {

    private static final long serialVersionUID = 263313210877070690L;

    /**
     * Constructor.
     * 
     * @param message The message.
     * @param cause The cause.
     */
    public StorageCommitException(String message, Throwable cause) {
        // Keeps the cause so the underlying failure stays in the stack trace.
        super(message, cause);
    }

    /**
     * Constructor.
     * 
     * @param message The message.
     */
    public StorageCommitException(String message) {
        // For failures detected directly, with no underlying exception to chain.
        super(message);
    }
}

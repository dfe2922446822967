package com.dravanix.storage.exception;

/**
 * Thrown when a file node could not be deleted from the storage.
 */
public class StorageDeleteException extends StorageException {

    private static final long serialVersionUID = -868964708302637214L;

    /**
     * Constructor.
     * 
     * @param message The message.
     * @param cause The cause.
     */
    public StorageDeleteException(String message, Throwable cause) {
        // Keeps the cause so the underlying failure stays in the stack trace.
        super(message, cause);
    }

    /**
     * Constructor with message.
     * 
     * @param message The message.
     */
    public StorageDeleteException(String message) {
        // For failures detected directly, with no underlying exception to chain.
        super(message);
    }

}

package com.dravanix.storage.exception;

/**
 * Thrown when a file node could not be stored inside the storage.
 */
public class StorageWriteException extends StorageException {
    private static final long serialVersionUID = 204420312926165018L;

    /**
     * Constructor.
     * 
     * @param message The message.
     * @param cause The cause.
     */
    public StorageWriteException(String message, Throwable cause) {
        // Keeps the cause so the underlying failure stays in the stack trace.
        super(message, cause);
    }

    /**
     * Constructor with message.
     * 
     * @param message The message.
     */
    public StorageWriteException(String message) {
        // For failures detected directly, with no underlying exception to chain.
        super(message);
    }

}

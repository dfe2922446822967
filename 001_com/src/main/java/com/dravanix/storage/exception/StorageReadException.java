package com.dravanix.storage.exception;

/**
 * Thrown when a file node could not be read from the storage.
 */
public class StorageReadException extends StorageException {
    private static final long serialVersionUID = -7354070265217436652L;

    /**
     * Constructor.
     * 
     * @param message The message.
     * @param cause The cause.
     */
    public StorageReadException(String message, Throwable cause) {
        // Keeps the cause so the underlying failure stays in the stack trace.
        super(message, cause);
    }

    /**
     * Constructor with message.
     * 
     * @param message The message.
     */
    public StorageReadException(String message) {
        // For failures detected directly, with no underlying exception to chain.
        super(message);
    }
}

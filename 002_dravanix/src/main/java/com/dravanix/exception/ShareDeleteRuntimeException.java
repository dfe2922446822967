package com.dravanix.exception;

/**
 * Exception thrown when deleting a share fails.
 *
 */
public class ShareDeleteRuntimeException extends RuntimeException {


    /**
     * Creates a {@link ShareDeleteRuntimeException}.
     *
     * @param message the detail message
     * @param cause the cause
     */
    public ShareDeleteRuntimeException(String message, Throwable cause) {
        // Unchecked, so callers of share deletion need not declare it.
        super(message, cause);
    }

}

/*
 * An unchecked exception for submit box failures that carries a message and, optionally, the
 * underlying cause, so callers need not declare it.
 */
package com.dravanix.server.manager.submit.exception;

/**
 * Generic Submit Box Runtime Exception
 */
public class SubmitBoxRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -1374481438995021998L;


    public SubmitBoxRuntimeException(String message) {
        super(message);
    }


    public SubmitBoxRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

}

package com.dravanix.exception;

/**
 * Unchecked exception for failed cryptographic operations (digests, key pairs).
 */
public class CryptoRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1997341005243285851L;

    public CryptoRuntimeException(final String message) {
        super(message);
    }

    public CryptoRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

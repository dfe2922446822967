/*
 * Unchecked exception that VaaSReviewProvider.initialize throws when connecting to VaaS fails or
 * is interrupted.
 */
package com.dravanix.server.manager.review;

public class VaasRuntimeException extends RuntimeException {
    public VaasRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}

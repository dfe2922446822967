/*
 * Stand-in for the unserved VaaS client SDK (de.gdata:vaas), written from the project's calls
 * (IVaas, VaaSReviewProvider): the token URL refused the client credentials or could not be asked.
 */
package de.gdata.vaas.exceptions;

/**
 * Authentication at the VaaS token URL failed.
 */
public class VaasAuthenticationException extends Exception {
    public VaasAuthenticationException(final String message) {
        super(message);
    }

    public VaasAuthenticationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

/*
 * Stand-in for the unserved VaaS client SDK (de.gdata:vaas), written from the project's calls
 * (IVaas, DravanixVaas): the scanning service failed (5xx status or an answer that is no verdict).
 */
package de.gdata.vaas.exceptions;

/**
 * The scanning service failed to give a verdict.
 */
public class VaasServerException extends Exception {
    public VaasServerException(final String message) {
        super(message);
    }

    public VaasServerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

/*
 * Stand-in for the unserved VaaS client SDK (de.gdata:vaas), written from the project's calls
 * (IVaas, DravanixVaas): a scan request failed on the client's side (the request could not be sent
 * or the service rejected it with a 4xx status).
 */
package de.gdata.vaas.exceptions;

/**
 * A scan request failed on the client's side.
 */
public class VaasClientException extends Exception {
    public VaasClientException(final String message) {
        super(message);
    }

    public VaasClientException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

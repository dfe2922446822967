package com.dravanix.server.security.domain.saml.infrastructure;

/**
 * A failure of the SAML self service of the admin console, such as writing the certificate.
 */
public class SamlSelfServiceException extends RuntimeException {

    private static final long serialVersionUID = 5290283935913457128L;

    public SamlSelfServiceException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

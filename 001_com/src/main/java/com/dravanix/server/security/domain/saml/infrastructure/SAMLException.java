package com.dravanix.server.security.domain.saml.infrastructure;

import org.springframework.security.core.AuthenticationException;

/**
 * A SAML login that cannot succeed. It aborts the whole authentication chain instead of letting
 * the next provider try.
 */
public class SAMLException extends AuthenticationException {

    private static final long serialVersionUID = -2293468706394542961L;

    public SAMLException(final String message) {
        super(message);
    }

    public SAMLException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

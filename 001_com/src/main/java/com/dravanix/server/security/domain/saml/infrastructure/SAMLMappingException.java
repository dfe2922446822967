package com.dravanix.server.security.domain.saml.infrastructure;

/**
 * The attributes or groups of a SAML assertion cannot be mapped onto an account, e.g. because the
 * e-mail attribute is missing.
 */
public class SAMLMappingException extends SAMLException {

    private static final long serialVersionUID = 6286591651826722338L;

    public SAMLMappingException(final String message) {
        super(message);
    }
}

package com.dravanix.server.security.domain.saml.model;

/**
 * Why a SAML credential or certificate is not available.
 */
public enum SamlDomainErrorCode {
    /** No relying party key pair and certificate were generated yet. */
    RELYING_PARTY_CREDENTIALS_NOT_AVAILABLE,
    /** The keystore holding the relying party credentials cannot be read. */
    KEYSTORE_NOT_READABLE,
    /** No metadata URL of the identity provider is configured. */
    ASSERTING_PARTY_METADATA_NOT_CONFIGURED,
    /** The metadata of the identity provider cannot be fetched or parsed. */
    ASSERTING_PARTY_METADATA_NOT_READABLE,
    /** The metadata of the identity provider holds no signing certificate. */
    ASSERTING_PARTY_CERTIFICATE_NOT_AVAILABLE
}

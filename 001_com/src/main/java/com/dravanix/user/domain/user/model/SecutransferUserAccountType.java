package com.dravanix.user.domain.user.model;

/**
 * Where a user's account and credentials are managed.
 */
public enum SecutransferUserAccountType {
    LOCAL,
    LDAP,
    SAML;

    /**
     * SAML wins when a user carries both flags, as such a user signs in through the identity
     * provider.
     */
    public static SecutransferUserAccountType from(final boolean isSamlUser, final boolean isLdapUser) {
        if (isSamlUser) {
            return SAML;
        }
        return isLdapUser ? LDAP : LOCAL;
    }
}

package com.dravanix.server.ldap;

import com.dravanix.server.authentication.mapping.GroupMapping;
import com.dravanix.server.authentication.mapping.LdapAttributeMapping;
import com.dravanix.server.security.domain.saml.infrastructure.IProviderContext;

import org.springframework.lang.Nullable;
import org.springframework.security.core.Authentication;

/**
 * Interface for a generic LDAP connection, which can be used
 * to check a user and to retrieve user information from an LDAP
 * context.
 */
public interface ILdapConnection {

    /**
     * Null when no directory entry matches the username.
     */
    @Nullable
    IProviderContext searchForUser(final String username);

    /**
     * True when the token authenticates.
     */
    boolean checkAuthentication(Authentication token);

    LdapAttributeMapping getLdapAttributeMapping();

    GroupMapping getLdapGroupMapping();
}

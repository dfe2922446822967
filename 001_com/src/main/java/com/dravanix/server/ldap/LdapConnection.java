/*
 * Wraps the Spring LDAP parts of one configured directory behind ILdapConnection. A user search
 * and an authorities populator serve lookups, an authentication provider serves credential checks,
 * and a user details mapper exposes the attribute and group mappings. Lombok generates the
 * all-field constructor, so arguments must follow the field order, and the generated setters allow
 * any part to be swapped later.
 */
package com.dravanix.server.ldap;

import com.dravanix.server.authentication.mapping.GroupMapping;
import com.dravanix.server.authentication.mapping.LdapAttributeMapping;
import com.dravanix.server.ldap.mapping.LdapProviderContext;
import com.dravanix.server.ldap.mapping.LdapUserDetailsMapper;
import com.dravanix.server.security.domain.saml.infrastructure.IProviderContext;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.springframework.lang.Nullable;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.ldap.authentication.LdapAuthenticationProvider;
import org.springframework.security.ldap.search.LdapUserSearch;
import org.springframework.security.ldap.userdetails.LdapAuthoritiesPopulator;

/**
 * Implementation of the ILdapConnection interface.
 *
 * @see ILdapConnection
 */
@Log4j2
@Getter
@Setter
@AllArgsConstructor
public class LdapConnection implements ILdapConnection {

    /**
     * Only searchForUser checks this flag; checkAuthentication relies on the provider's own
     * handling of the enabled state.
     */
    private boolean enabled;
    private LdapContextSource contextFactory;
    private LdapUserDetailsMapper userDetailsMapper;
    private LdapAuthoritiesPopulator authoritiesPopulator;
    private LdapAuthenticationProvider authenticationProvider;
    private LdapUserSearch userSearch;

    @Override
    @Nullable
    public IProviderContext searchForUser(final String username) {

        // A disabled connection answers null without any call to the directory.
        if (enabled) {
            try {
                DirContextOperations user = userSearch.searchForUser(username);
                log.debug("Found user '{}' in LDAP context '{}'.", user.getNameInNamespace(), user.getReferralUrl());
                Collection<? extends GrantedAuthority> grantedAuthorities = authoritiesPopulator.getGrantedAuthorities(user, username);
                return new LdapProviderContext(user, grantedAuthorities);
            } catch (final UsernameNotFoundException e) {
                log.debug("Can not find user '{}' in LDAP context.", username, e);
            }
        }
        return null;
    }

    @Override
    public boolean checkAuthentication(final Authentication token) {
        // A null result means the provider declined and maps to false; the custom provider
        // declines this way when it is disabled or unlicensed. Rejected credentials surface as
        // exceptions, not as false.
        return authenticationProvider.authenticate(token) != null;
    }

    @Override
    public LdapAttributeMapping getLdapAttributeMapping() {
        return userDetailsMapper.getLdapAttributeMapping();
    }

    @Override
    public GroupMapping getLdapGroupMapping() {
        return userDetailsMapper.getGroupMapping();
    }

    @Override
    public String toString() {
        return "LdapConnection with base path " + contextFactory.getBaseLdapPathAsString();
    }
}

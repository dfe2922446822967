/*
 * Wraps a Spring LDAP directory entry and the authority names granted to the user behind
 * IProviderContext, so mapping code can read attributes and groups without LDAP types. Attribute
 * reads go straight to the directory context. Groups exist only when the two-argument constructor
 * was used; otherwise getGroups throws.
 */
package com.dravanix.server.ldap.mapping;

import com.dravanix.server.security.domain.saml.infrastructure.IProviderContext;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.core.GrantedAuthority;

@Log4j2
public class LdapProviderContext implements IProviderContext {
    @Getter
    private final DirContextOperations ldapContext;
    private final List<String> groups;

    public LdapProviderContext(DirContextOperations ldapContext, Collection<? extends GrantedAuthority> authorities) {
        this.ldapContext = ldapContext;
        // Authority names are extracted once here, in the collection's iteration order; later
        // changes to the authorities do not show up in getGroups.
        this.groups = authorities.stream().map(GrantedAuthority::getAuthority).collect(Collectors.toList());
    }

    public LdapProviderContext(DirContextOperations ldapContext) {
        this.ldapContext = ldapContext;
        // Null marks a context built without groups, which getGroups turns into an exception
        // rather than an empty list.
        this.groups = null;
    }

    @Override
    public String getStringAttribute(String attributeKey) {
        return ldapContext.getStringAttribute(attributeKey);
    }

    @Override
    public List<String> getGroups() {
        if (groups == null) {
            log.error("LdapProviderContext was not initialized for returning groups, but getGroups() has been called.");
            throw new IllegalArgumentException("Initialized context without group attribute key. Not able to resolve groups.");
        }
        return groups;
    }

    @Override
    public String toString() {
        // StringUtils.join returns null for a null list, so a context without groups prints groups
        // 'null'.
        return this.getClass().getSimpleName() + " with LDAP context '" + ldapContext.getDn() + "' and groups '" +
                StringUtils.join(groups, ',') + "'.";
    }
}

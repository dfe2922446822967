/*
 * Acts as Spring Security's UserDetailsContextMapper for LDAP logins. mapUserFromContext wraps the
 * directory entry and granted authorities in an LdapProviderContext and passes it, with the
 * current attribute and group mappings, to the injected LDAP manager, which builds the returned
 * UserDetails. The mappings come from the constructor and can be swapped by setters. The manager
 * arrives only through setter injection, so it must be injected before the first mapping call or
 * that call fails with a NullPointerException.
 */
package com.dravanix.server.ldap.mapping;

import com.dravanix.server.authentication.mapping.GroupMapping;
import com.dravanix.server.authentication.mapping.LdapAttributeMapping;
import com.dravanix.server.manager.ldap.ILdapManager;

import java.util.Collection;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.ldap.userdetails.UserDetailsContextMapper;

@Log4j2
@Getter
public class LdapUserDetailsMapper implements UserDetailsContextMapper {
    private ILdapManager ldapManager;
    private LdapAttributeMapping ldapAttributeMapping;
    private GroupMapping groupMapping;

    public LdapUserDetailsMapper(final LdapAttributeMapping ldapAttributeMapping, final GroupMapping groupMapping) {
        this.ldapAttributeMapping = ldapAttributeMapping;
        this.groupMapping = groupMapping;
    }

    @Override
    public UserDetails mapUserFromContext(final DirContextOperations ldapContext, final String username, final Collection<? extends GrantedAuthority> authorities) {
        final LdapProviderContext context = new LdapProviderContext(ldapContext, authorities);

        // The mapping fields are read at call time, so a mapping replaced through a setter applies
        // to every later login.
        return ldapManager.mapLdapContextToUser(context, username, ldapAttributeMapping, groupMapping);
    }

    @Override
    public void mapUserToContext(final UserDetails user, final DirContextAdapter ctx) {

    }

    public void setGroupMapping(GroupMapping groupMapping) {
        this.groupMapping = groupMapping;
    }

    public void setLdapAttributeMapping(LdapAttributeMapping ldapAttributeMapping) {
        this.ldapAttributeMapping = ldapAttributeMapping;
    }

    @Autowired
    public void setLdapManager(@Qualifier("ldapManager") ILdapManager ldapManager) {
        this.ldapManager = ldapManager;
    }
}

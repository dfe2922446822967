package com.dravanix.server.manager.ldap;

import com.dravanix.model.IUser;
import com.dravanix.server.authentication.mapping.GroupMapping;
import com.dravanix.server.authentication.mapping.LdapAttributeMapping;
import com.dravanix.server.model.User;
import com.dravanix.server.security.domain.saml.infrastructure.IProviderContext;

import org.springframework.lang.NonNull;
import org.springframework.security.core.Authentication;

/**
 * Maps LDAP accounts to DRAVANIX users and checks credentials against the configured LDAP
 * connections.
 */
public interface ILdapManager {

    /**
     * Never returns null; a username not mappable from any connection raises
     * UsernameNotFoundException.
     */
    @NonNull
    IUser mapUserFromLdap(String username);

    /**
     * Executes the mapping of the user's attributes from the provided {@link IProviderContext} to the dravanix account.
     * Also, a consistency check will be performed in order to ensure that the LDAP account does not conflict with an
     * dravanix DB user account sharing the same mail.
     *
     * @param providerContext the provider context the ldap user attributes will be retrieved from
     * @param userIdentifier  the user identifier
     * @param attributeMapping mapping object for LDAP -> DRAVANIX user
     * @param groupMapping mapping object for LDAP -> DRAVANIX user
     * @return the successfully mapped user
     */
    @NonNull
    User mapLdapContextToUser(IProviderContext providerContext, String userIdentifier, LdapAttributeMapping attributeMapping, GroupMapping groupMapping);

    /**
     * Tries to authenticate an user using the provided {@link Authentication} object by forwarding it to all registered
     * LDAP connections.
     *
     * @param authentication the authentication object to authenticate with
     * @return <tt>true</tt> if at least one LDAP server accepted the provided credentials, otherwise <tt>false</tt>
     */
    boolean checkLdapAuthentication(Authentication authentication);

    /**
     * Returns whether the instance has a license for the LDAP module.
     */
    boolean isLdapLicensed();

}

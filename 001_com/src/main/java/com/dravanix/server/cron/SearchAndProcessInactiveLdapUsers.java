package com.dravanix.server.cron;

import com.dravanix.model.IUser;
import com.dravanix.server.ldap.LdapConnection;
import com.dravanix.server.ldap.mapping.LdapProviderContext;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.security.domain.saml.infrastructure.IProviderContext;
import com.dravanix.server.util.LDAPUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.ldap.NoSuchAttributeException;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.ldap.search.LdapUserSearch;
import org.springframework.stereotype.Component;

/**
 * Searches on all LDAP connections for each ldap user and disables or deletes the user in DRAVANIX-Server. LDAP connections
 * must be provided as parameter and should only be active connections!
 *
 */
@Log4j2
@Component
@RequiredArgsConstructor
public class SearchAndProcessInactiveLdapUsers {

    private final IUserManager iUserManager;

    /**
     * Processes an DRAVANIX user by searching for the user in all given LDAP connections. The given LDAP connections should be
     * active and valid ONLY! If an user was not found in any of the LDAP connections he gets deleted (if
     * {@code shouldDeleteUsers} flag is set, otherwise disabled).
     */
    public int process(
        List<IUser> dravanixUsers,
        List<LdapConnection> activeLdapConnections,
        boolean shouldDeleteUsers,
        String userAccountControlAttributeName
    ) {
        // Both guards return 0 before any user is looked at. Without the second guard, an empty
        // connection list would make every user fall through the lookup and be counted as
        // inactive.
        if (dravanixUsers.isEmpty()) {
            log.info("LDAP Cleanup not performed as account has no LDAP managed users");
            return 0;
        }
        if (activeLdapConnections.isEmpty()) {
            log.info("LDAP Cleanup not performed as account has active LDAP connections");
            return 0;
        }
        // A lambda can only capture effectively final locals, so the count lives in an
        // AtomicInteger.
        AtomicInteger count = new AtomicInteger();
        dravanixUsers.forEach(user -> {
            final boolean isValid = isLdapUserEnabled(user, activeLdapConnections, userAccountControlAttributeName);
            if (isValid) {
                // user found in an active connection
                return;
            }
            // Deletion takes precedence over disabling. A user that is already disabled is left
            // unchanged when deletion is off, but is still counted.
            if (shouldDeleteUsers) {
                deleteUser(user);
            } else if (user.isEnabled()) {
                disableUser(user);
            }
            count.getAndIncrement();
        });
        return count.get();
    }

    /**
     * Searches if an given DRAVANIX user is still in LDAP and enabled (not disabled). Returns <code>true</code> if an user
     * was found in any of the given connections and has status enabled. Returns <code>false</code> if an user was found
     * but status is disabled.
     * If the user was not found in any of the given LDAP connections, <code>false</code> is returned unless the
     * user account control attribute was missing in one of them.
     */
    private boolean isLdapUserEnabled(
        final IUser searchedUser,
        final List<LdapConnection> activeLdapConnections,
        final String userAccountControlAttributeName) {
        // Connections are tried in list order. The first connection that finds the user decides
        // the result, enabled or disabled, and later connections are not asked. Only a not-found
        // user moves on to the next connection.
        boolean hasUserAccountControlAttributeBeenFoundOnce = false;
        for (int i = 0; i < activeLdapConnections.size(); i++) {
            final LdapConnection connection = activeLdapConnections.get(i);
            try {
                final IProviderContext userData = searchForUser(connection.getUserSearch(), searchedUser.getUsername());
                final boolean isEnabled = isUserInLdapEnabled(userData);
                if (isEnabled) {
                    return true;
                }
                log.debug("LDAP user {} found disabled in connection {} (dravanix enabled: {}) LDAP context '{}'",
                    searchedUser.getAddress(), i, searchedUser.isEnabled(), userData);
                // user found in connection disabled
                return false;
            } catch (final UsernameNotFoundException e) {
                log.error("User [{}] not found in connection {}.", searchedUser.getUsername(), i, e);
            } catch (final NoSuchAttributeException e) {
                // Once any connection lacks the attribute, a user that no connection resolves is
                // kept rather than disabled or deleted.
                hasUserAccountControlAttributeBeenFoundOnce = true;
                log.error("Could not obtain if user [{}] is disabled in LDAP because no attribute with name {} could be found.",
                    searchedUser.getUsername(), userAccountControlAttributeName, e);
            }
        }
        // User wasn't found enabled or disabled in any of the connections.
        // If the account control attribute was missing somewhere, the user state remains, otherwise the user is marked inactive.
        return hasUserAccountControlAttributeBeenFoundOnce;
    }

    private void disableUser(final IUser userToDisable) {
        iUserManager.disableAccount(userToDisable);
    }

    private void deleteUser(final IUser userToDelete) {
        iUserManager.deleteUser(userToDelete, false);
    }

    /**
     * The search throws UsernameNotFoundException when no entry matches. The caller treats that as
     * absence from this connection only. Both protected methods can be overridden to replace the
     * directory lookup and the enabled check.
     */
    protected IProviderContext searchForUser(final LdapUserSearch userSearch, final String username) {
        final DirContextOperations userData = userSearch.searchForUser(username);
        return new LdapProviderContext(userData);
    }

    /**
     * @return true if the LDAP user is enabled, false if not
     */
    protected boolean isUserInLdapEnabled(final IProviderContext ldapContext) {
        return LDAPUtil.isEnabled(ldapContext);
    }

}

package com.dravanix.server.manager.ldap;

import com.dravanix.model.IUser;
import com.dravanix.server.authentication.mapping.GroupMapping;
import com.dravanix.server.authentication.mapping.LdapAttributeMapping;
import com.dravanix.server.ldap.ILdapConnection;
import com.dravanix.server.license.LicenseUtil;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.model.User;
import com.dravanix.server.security.domain.saml.infrastructure.IProviderContext;

import java.util.List;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.NonNull;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;

/**
 * Lombok generates getters for every field, including the cached license flag.
 */
@Getter
@Log4j2
@Component
public class LdapManager implements ILdapManager {

    private IUserManager userManager;

    private List<ILdapConnection> ldapConnections;

    private Boolean ldapLicensed;


    /**
     * Maps the LDAP account found for the provided username in the configured LDAP connections to an DRAVANIX
     * {@link IUser} by using the configured LDAP attributes for mapping.
     *
     * @param username the username which is used to identify the user
     * @return DRAVANIX user built from the LDAP account
     */
    @Override
    @NonNull
    public IUser mapUserFromLdap(String username) {
        // A null or empty connection list is reported as an unknown user, not as a configuration
        // error.
        if (CollectionUtils.isEmpty(ldapConnections)) {
            throw new UsernameNotFoundException("No LDAP connections configured.");
        }
        // Connections are tried in list order and the first one that maps the user wins.
        for (ILdapConnection connection : ldapConnections) {
            IProviderContext context = connection.searchForUser(username);
            if (context != null) {
                try {
                    User user = mapLdapContextToUser(context, username, connection.getLdapAttributeMapping(), connection.getLdapGroupMapping());
                    log.debug("Found user with username '{}' in LDAP context '{}'", user.getUsername(), context);
                    return user;
                } catch (AuthenticationServiceException e) {
                    log.debug("User with username '{}' not found in LDAP connection {}.", username, connection);
                }
            }
        }
        // Reached when no connection finds the user or every mapping was rejected.
        throw new UsernameNotFoundException("User with username'" + username + "' could not be found in any LDAP connection configured and was therefore not created as DRAVANIX user.");
    }

    @Override
    @NonNull
    public User mapLdapContextToUser(IProviderContext providerContext, String userIdentifier, LdapAttributeMapping attributeMapping, GroupMapping groupMapping) {
        final StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        // Mandatory LDAP attributes must exist in order to have successful profile data for basic user settings
        attributeMapping.checkMandatoryAttributes(providerContext);

        // Check whether user is already present as DRAVANIX user
        User user;
        log.info("Check whether user with identifier '{}' from context '{}' already exists as DRAVANIX user.", userIdentifier, providerContext);
        String email = attributeMapping.getEmail(providerContext);
        // Matches an existing user by either the LDAP email or the identifier, so a user found by
        // username may carry a different email.
        user = this.userManager.findDravanixUserInDatabaseByEmailOrUsername(email, userIdentifier);

        // check whether an account is present in the DRAVANIX system (has been checked above)
        // and if the user was already present in the DRAVANIX system
        // if not, create the use entitiy
        boolean userIsNew = false;
        if (user == null) {
            user = initializeDravanixLdapUserObject(userIdentifier);
            userIsNew = true;
        }
        // if user was already present, check whether it is allowed to login via LDAP
        else if (!isUserAllowedToLoginViaLdap(user, email)) {
            // Rejection is thrown as AuthenticationServiceException, so mapUserFromLdap tries the
            // next connection.
            throw new AuthenticationServiceException("The user with identifier '" + userIdentifier + "' is not allowed to login to DRAVANIX due to security reasons. For details, please see the server log.");
        }

        // Map LDAP attributes to DRAVANIX user
        log.debug("Mapping context '{}' to user with address '{}'.", providerContext, user.getEmail());
        // Overwrites attributes on existing users as well as new ones.
        attributeMapping.map(providerContext, user);

        // Check for updated groups
        log.debug("Start mapping of groups.");
        // The new-user flag lets the group mapping treat first-time users differently from
        // existing ones.
        groupMapping.map(providerContext, user, userIsNew);

        // If the user has no groups after mapping groups, he was not mapped or added to a (default) group and therefore cannot do anything.
        // In such a case it would be illogical to log the user in.
        if (user.getGroups().isEmpty()) {
            throw new AuthenticationServiceException("The user with identifier '" + userIdentifier + "' has no groups, so the authentication was unsuccessful");
        }

        // Check whether the found user is actually enabled (has not been disabled before)
        checkUserIsEnabled(user);

        // Reached only after the group and enabled checks passed.
        this.userManager.saveUser(user, false); // persist user to DB

        // Log elapsed time
        log.info("Mapping LDAP user having email '{}' to DRAVANIX user with address '{}' took {} ms.", email, user.getEmail(), stopWatch.getTime());
        return user;
    }

    /**
     * Checks whether the found the user is allowed to login, e.g., whether the LDAP user mail matches the mail
     * of an already stored DRAVANIX DB user. In this case the {@link IUser} must have the attribute 'ldapUser' = true.
     * System users are not allowed to login via LDAP.
     *
     * @param user      the user to check
     * @param ldapEmail the email address which was retrieved from LDAP
     * @return <code>true</code> if login via LDAP is allowed for the user, <code>false</code> otherwise.
     */
    protected boolean isUserAllowedToLoginViaLdap(User user, String ldapEmail) {

        // Check whether the found DB user (matched by email or username)
        // is marked as LDAP user.
        // If not, it is not allowed to login.
        // Any found non-LDAP account is a conflict, whether it was matched by email or only by
        // username.
        boolean foundDbUserIsNotLdapUser = !user.isLdapUser();
        if (foundDbUserIsNotLdapUser) {
            log.error("LDAP user '{}' was not allowed to login because an account with username/mail '{}'/'{}' is already present in DRAVANIX system as DB User. Please resolve conflict by setting the 'Managed via LDAP' attribute of the account to 'true' in the DRAVANIX account settings.", ldapEmail, user.getUsername(), user.getEmail());
            return false;
        }

        // User MUST NOT be a system user to login as LDAP users cannot login with their default system user data
        if (user.isSystemUser()) {
            log.error("User '{}'/'{}' with LDAP mail '{}' is not allowed to login with LDAP as system users can't login via LDAP.", user.getUsername(), user.getEmail(), ldapEmail);
            return false;
        }

        // At this point, the user is allowed to login
        return true;
    }

    @Override
    public boolean checkLdapAuthentication(Authentication authentication) {
        // anyMatch stops at the first connection that accepts; an exception counts as a rejection,
        // and an empty list yields false.
        return this.ldapConnections.stream().anyMatch(ldapConnection -> {
            try {
                return ldapConnection.checkAuthentication(authentication);
            } catch (Exception e) {
                log.debug("Authentication of ldap user [{}] failed. Trying next ldap connection if available. {}", authentication.getName(), e);
                return false;
            }
        });
    }

    @Override
    public boolean isLdapLicensed() {
        // Null means not yet checked; the result is cached for the bean's lifetime. Without
        // synchronization, concurrent first calls may each read the license.
        if (this.ldapLicensed == null) {
            this.ldapLicensed = LicenseUtil.getLicense().hasModuleEnabled("config.group.ldap");
            log.debug("LDAP module '{}' is licensed: {}", "config.group.ldap", BooleanUtils.toStringYesNo(this.ldapLicensed));
        }
        return this.ldapLicensed;
    }

    /**
     * Initializes a new DRAVANIX user object for the LDAP user and marks it as LDAP user.
     *
     * @param ldapUserIdentifier the identifier used for LDAP search of the user
     */
    private User initializeDravanixLdapUserObject(String ldapUserIdentifier) {
        log.info("User '{}' not found in DRAVANIX and is now created from LDAP.", ldapUserIdentifier);
        // Passes null as the second argument; the created user is flagged as an LDAP user so later
        // logins pass isUserAllowedToLoginViaLdap.
        User user = (User) this.userManager.initializeUserObject(ldapUserIdentifier, null);
        user.setLdapUser(true);
        return user;
    }

    /**
     * Checks whether the user is enabled in the DB.
     *
     * @param user the user to check the enabled-status for
     */
    protected void checkUserIsEnabled(User user) {
        if (!user.isEnabled()) {
            throw new AuthenticationServiceException("The user '" + user.getEmail() + "' is disabled.");
        }
    }

    @Autowired
    public void setLdapConnections(List<ILdapConnection> ldapConnections) {
        this.ldapConnections = ldapConnections;
    }

    @Autowired
    public void setUserManager(IUserManager userManager) {
        this.userManager = userManager;
    }
}

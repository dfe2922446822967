/*
 * Maps a SAML-authenticated identity onto a local User, creating one on first login or updating an
 * existing record. resolve reads the email and username through the SAML attribute mapping, looks
 * the user up by either value, and then branches. A new user is initialized, mapped, saved and
 * announced with a NewUserAccountCreatedFromSamlEvent. An existing user is patched, enabled,
 * mapped and saved. Both branches pass through setUserAttributes, which applies attribute and
 * group mapping, flags the user as SAML rather than LDAP, and saves. All dependencies arrive
 * through setter injection, so every setter must have run before resolve is called.
 */
package com.dravanix.server.authentication.saml;

import com.dravanix.server.authentication.mapping.AttributeMapping;
import com.dravanix.server.authentication.mapping.GroupMapping;
import com.dravanix.server.event.NewUserAccountCreatedFromSamlEvent;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.model.User;
import com.dravanix.server.security.domain.saml.infrastructure.IProviderContext;
import com.dravanix.server.security.domain.saml.infrastructure.IUserContextResolver;
import com.dravanix.user.domain.user.model.SecuTransferUserSignedUp;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;
import com.dravanix.user.domain.user.model.SignUpSource;

import jakarta.servlet.http.HttpServletRequest;

import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
@Log4j2
public class UserContextResolver implements IUserContextResolver {
    private IUserManager userManager;
    private IServerEventPublisher serverEventPublisher;
    /**
     * Spring injects a request-scoped proxy for HttpServletRequest, so this singleton field
     * reaches the current request when the creation event is built.
     */
    private HttpServletRequest request;
    private AttributeMapping attributeMapping;
    private GroupMapping groupMapping;
    private SecutransferUsers secutransferUsers;

    @Override
    public User resolve(IProviderContext providerContext) {
        String email = attributeMapping.getEmail(providerContext);
        String username = attributeMapping.getUsername(providerContext);

        log.debug("Trying to find user with mail '{}' in DRAVANIX database.", email);
        // The lookup matches on either value, so an existing account with the same email but a
        // different username is treated as the same user and updated.
        User dravanixUserInDb =
                userManager.findDravanixUserInDatabaseByEmailOrUsername(email, username);

        if (dravanixUserInDb == null) {
            log.info("User with mail '{}' authenticated via SAML, but does not exist in the"
                    + " DRAVANIX user database yet." + "Trying to create the user with username '{}'.",
                    email, username);

            User user = createNewUser(providerContext, email, username);

            // The creation event is published only after setUserAttributes has saved the new user.
            fireNewSamlUserCreated(user);
            return user;
        }

        log.debug("Found user with email '{}' and username '{}', updating it.", email, username);
        // A found user not yet flagged as SAML gets a sign-up event. This check must run before
        // updateUser, because setUserAttributes sets the SAML flag to true and later logins would
        // then skip the event.
        if (! dravanixUserInDb.isSamlUser()) {
            fireUserSignedUp(dravanixUserInDb);
        }
        return updateUser(dravanixUserInDb, providerContext);
    }

    @Autowired
    public void setAttributeMapping(
            @Qualifier("samlAttributeMapping") AttributeMapping attributeMapping) {
        this.attributeMapping = attributeMapping;
    }

    @Autowired
    public void setGroupMapping(
            @Qualifier("samlGroupMapping") GroupMapping groupMapping) {
        this.groupMapping = groupMapping;
    }

    @Autowired
    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    @Autowired
    public void setSecutransferUsers(SecutransferUsers secutransferUsers) {
        this.secutransferUsers = secutransferUsers;
    }

    @Autowired
    public void setServerEventPublisher(IServerEventPublisher serverEventPublisher) {
        this.serverEventPublisher = serverEventPublisher;
    }

    @Autowired
    public void setUserManager(IUserManager userManager) {
        this.userManager = userManager;
    }

    private User updateUser(User user, IProviderContext providerContext) {
        // The rest of the update uses the user returned by the manager, not the instance found
        // earlier. Setting enabled to true re-enables an account that was disabled.
        User persistedUser = userManager.patchUsersRegisteredThroughSamlLogin(user);
        persistedUser.setEnabled(true);
        return setUserAttributes(persistedUser, providerContext, false);
    }

    private User createNewUser(IProviderContext providerContext, String email, String username) {
        User user = userManager.initializeUserRegisteringThroughSamlLogin(username, email);
        log.info("Initializing user through initial SAML login: '{}' [{}]", username, email);
        // Passing true tells the group mapping that this user is new.
        return setUserAttributes(user, providerContext, true);
    }

    /** Method to map groups and set the user attributes to the user.
     * @param user The user whose attributes should be updated.
     */
    private User setUserAttributes(
            User user,
            IProviderContext providerContext,
            boolean newUser) {
        attributeMapping.map(providerContext, user);
        groupMapping.map(providerContext, user, newUser);

        // Clearing the LDAP flag and setting the SAML flag mark the account as SAML-managed from
        // this login on.
        user.setLdapUser(false);
        user.setSamlUser(true);

        userManager.saveUser(user);
        log.debug("Saved updated user with username '{}' using new SAML information.",
                user.getUsername());
        return user;
    }

    private void fireNewSamlUserCreated(User newUser) {
        serverEventPublisher.publishEvent(new NewUserAccountCreatedFromSamlEvent(newUser, request));
    }

    private void fireUserSignedUp(User user) {
        SecuTransferUserSignedUp event =
                SecuTransferUserSignedUp.now(SecutransferUserId.from(UUID.fromString(user.getUuid())),
                        SecutransferUserEmail.from(user.getEmail()).get(),
                        SignUpSource.SAML_SIGNUP);
        secutransferUsers.trigger(event);
    }
}

/*
 * Manages user accounts. It creates users from an email address, prepares self sign-ups, activates
 * accounts with a stored key, and saves users with validation, default groups and a default submit
 * box. It also looks users up, pages and counts them, and disables or deletes them along with
 * their dependent data. Collaborators arrive through @Autowired setters, and configuration values
 * arrive through @Value fields or plain setters; every call shares the fields of this one
 * component. Activation takes two calls: setActivationKeyInUser stores a random key and its
 * creation time as user properties, and activateUser later checks both and removes them. Most
 * write paths go through saveUser, which validates the user, checks admin grants, assigns a
 * fallback group and configures the submit box before writing.
 */
package com.dravanix.server.manager.user;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IShare;
import com.dravanix.model.ISubmitBox;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.event.NewUserAccountVerificationEvent;
import com.dravanix.server.manager.captcha.ICaptchaManager;
import com.dravanix.server.manager.delivery.IDeliveryNoCycleManager;
import com.dravanix.server.manager.download.IDownloadManager;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.manager.process.IProcessManager;
import com.dravanix.server.manager.secuform.ISecuFormManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.manager.submit.ISubmitManager;
import com.dravanix.server.manager.upload.IUploadManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.model.SubmitBox;
import com.dravanix.server.model.User;
import com.dravanix.server.persistence.misc.IAccessDescriptorRepository;
import com.dravanix.server.persistence.node.IShareRepository;
import com.dravanix.server.persistence.submit.ISubmitBoxRepository;
import com.dravanix.server.persistence.user.IRoleRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.server.util.PageInformation;
import com.dravanix.state.domain.license.infrastructure.MaxLicensedSecuRoomsUsersRelevant;
import com.dravanix.user.domain.user.model.SecuTransferUserSignedUp;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;
import com.dravanix.user.domain.user.model.SignUpSource;
import com.dravanix.util.Assert;
import com.dravanix.util.SecurityUtil;
import com.dravanix.util.StringUtil;
import com.dravanix.util.ValidationUtil;
import com.dravanix.webui.i18n.II18nLanguageResolver;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Log4j2
@SuppressWarnings("PMD")
public class UserManager implements IUserManager {

    /**
     * Name of the user property that holds the activation key: setActivationKeyInUser writes it,
     * and activateUser compares it and then removes it.
     */
    public static final String ACTIVATION_KEY_PROPERTY = "activation.key";

    /**
     * Derived by appending ".created.at" to the key property name. It holds
     * System.currentTimeMillis() as a decimal string, which isActivationKeyExpired parses back.
     */
    public static final String ACTIVATION_KEY_CREATED_AT_PROPERTY = ACTIVATION_KEY_PROPERTY + ".created.at";
    private IUserRepository userRepository;
    private IRoleRepository roleRepository;
    private ISubmitBoxRepository submitBoxRepository;
    private ISecurityManager securityManager;
    private IUserGroupManager userGroupManager;
    private IShareManager shareManager;
    private II18nLanguageResolver i18nLanguageResolver;
    private IConfigManager configManager;
    private IUploadManager uploadManager;
    private IDownloadManager downloadManager;
    private ICaptchaManager captchaManager;
    private IServerEventPublisher serverEventPublisher;
    private IProcessManager processManager;
    private IShareRepository shareRepository;
    private ISubmitManager submitManager;
    private ISecuFormManager secuFormManager;
    private IAccessDescriptorRepository accessDescriptorRepository;
    /**
     * Request passed into NewUserAccountVerificationEvent when a newly activated user has not
     * logged in yet.
     */
    private HttpServletRequest request;
    private SecutransferUsers secutransferUsers;

    private long submitBoxDefaultQuota;
    /**
     * Patterns matched with FilenameUtils.wildcardMatch against a new user's email in createUser;
     * the first match turns the user into an LDAP user. setForceLdapEmailWildcards can refill it
     * from a comma-separated string.
     */
    @Value("${dravanix.signUp.email.wildcard.force.ldap}")
    private String[] forceLdapEmailWildcards = {""};
    /**
     * Group names or uuids that replace all groups of users created for dataroom invitation
     * sign-up. They are resolved through resolveGroup, so an entry matching no group throws.
     */
    @Value("${dravanix.signUp.default.group.dataroom.invitation.signup}")
    private String[] defaultDataroomInvitationSignUpGroupNames;
    /**
     * Same rule as the dataroom list, applied to users created as delivery recipients.
     */
    @Value("${dravanix.signUp.default.group.recipient.delivery}")
    private String[] defaultDeliveryRecipientGroupNames;
    /**
     * When true, a user's default submit box name is built from the email; otherwise it is built
     * from the username.
     */
    @Value("${dravanix.submitBox.default.name.use.email}")
    private boolean dravanixSubmitboxDefaultNameUseEmail = false;
    @Value("${dravanix.submitBox.default.enabled}")
    private boolean submitBoxDefaultEnabled;
    /**
     * Groups that prepareUserObjectForSelfSignUp puts on a user after removing all existing ones.
     */
    @Value("${dravanix.signUp.default.group}")
    private String[] defaultSelfSignUpGroupNames;
    private IDeliveryNoCycleManager deliveryNoCycleManager;

    /**
     * Checks run in a fixed order, and each failure returns false without changing anything:
     * unknown uuid, no stored creation time, expired key, wrong key. Expiry is tested before the
     * key, so an expired key fails even when it is correct. On success the account is enabled,
     * saved, told about pending deliveries and announced through a SecuTransferUserSignedUp event.
     */
    @Override
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    public boolean activateUser(final String userUuid, final String activationKey) {
        IUser user = findUserByUuid(userUuid);
        if (user == null) {
            log.error("Can not deactivate user '{}' because they now longer exist in the system", userUuid);
            return false;
        }
        String createdAtAsString = user.getProperty(ACTIVATION_KEY_CREATED_AT_PROPERTY);
        // A missing creation time means setActivationKeyInUser never ran for this user, or an
        // earlier activation already removed the properties.
        if (createdAtAsString == null) {
            log.error("Activation key created at is null for user with uuid [{}]", user.getUuid());
            return false;
        }
        if (isActivationKeyExpired(createdAtAsString)) {
            log.error("Signup activation key for user with uuid [{}] expired!", user.getUuid());
            return false;
        }
        // StringUtils.equals is null-safe: a stored null key matches only a null argument, and any
        // other mismatch returns false.
        if (!StringUtils.equals(user.getProperty(ACTIVATION_KEY_PROPERTY), activationKey)) {
            log.debug("Mismatch in activation key for user with uuid [{}]", user.getUuid());
            return false;
        }
        // Both properties are removed before saving, so the key works once. A second call with the
        // same key stops at the creation-time check.
        user.removeProperty(ACTIVATION_KEY_CREATED_AT_PROPERTY);
        user.removeProperty(ACTIVATION_KEY_PROPERTY);
        user.setEnabled(true);
        // 40 is the same state value set for anonymous sign-ups and for users registered through
        // SAML login.
        user.setState(40);
        saveUser(user);
        // The verification event is published only for accounts that have never logged in.
        if (user.hasNotLoggedInYet()) {
            fireNewUserAccountVerification(user);
        }
        // Deliveries held for this user as recipient are sent once the account is usable, looked
        // up by uuid.
        deliveryNoCycleManager.sendPendingConfidentialDeliveries(user.getUuid());
        // SecutransferUserId.from and SecutransferUserEmail.from return wrappers that are
        // unwrapped with get(); the event marks the source as SELF_REGISTRATION.
        SecuTransferUserSignedUp signedUpEvent = SecuTransferUserSignedUp.now(
                SecutransferUserId.from(user.getUuid()).get(),
                SecutransferUserEmail.from(user.getEmail()).get(),
                SignUpSource.SELF_REGISTRATION
        );

        secutransferUsers.trigger(signedUpEvent);
        log.info("Activated user '{}' ({}) [{}]", user.getUsername(), user.getAddress(), user.getUuid());
        return true;
    }

    /**
     * Parses the stored millisecond timestamp; a non-numeric value throws NumberFormatException.
     * It then asks processManager whether that time is still valid under
     * dravanix.signUp.activation.key.validity, passing 86_400_000L along, and "expired" means not
     * still valid.
     */
    private boolean isActivationKeyExpired(String createdAtAsString) {
        long createdAt = Long.parseLong(createdAtAsString);
        return !processManager.isStillInValidity(createdAt, "dravanix.signUp.activation.key.validity", 86_400_000L);
    }

    @Autowired
    public void setAccessDescriptorRepository(IAccessDescriptorRepository accessDescriptorRepository) {
        this.accessDescriptorRepository = accessDescriptorRepository;
    }

    /**
     * Stores a fresh random key and the current time, then persists through saveUser. This must
     * run before activateUser can succeed for the user.
     */
    @Transactional
    @Override
    public void setActivationKeyInUser(IUser user) {
        Assert.notNull(user, "user must not be null");
        String activationKey = SecurityUtil.generateRandomKey();
        user.addProperty(ACTIVATION_KEY_CREATED_AT_PROPERTY, Long.toString(System.currentTimeMillis()));
        user.addProperty(ACTIVATION_KEY_PROPERTY, activationKey);
        saveUser(user);
    }

    /**
     * Short form: a group is ensured on save and the user is not flagged as automatically
     * generated.
     */
    @Override
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    public IUser createUser(final String email) {
        return createUser(email, true, false);
    }

    /**
     * Rejects an invalid email or one already used as an address, then builds the user in memory,
     * applies the force-LDAP rule and saves. Each failure throws IllegalArgumentException before
     * anything is stored.
     */
    @Transactional
    @Override
    @MaxLicensedSecuRoomsUsersRelevant
    public IUser createUser(final String email, final boolean makeSureAGroupAssigned, final boolean setAutomaticallyGenerated) {
        if (!ValidationUtil.isEmailValid(email)) {
            throw new IllegalArgumentException("The passed email address ["
                    + email
                    + "] is not valid."
                    + " Please provide a valid email address to continue.");
        }
        if (findUserByEmail(email) != null) {
            throw new IllegalArgumentException("User with email [" + email + "] already exists!");
        }
        String username = email;
        // If another account already uses this email as its username, a random UUID becomes the
        // username, so two accounts never share a username.
        if (findUserByUsername(email) != null) {
            username = UUID.randomUUID().toString();
        }
        // Cast to User because the LDAP setters below and saveUser work on the concrete class.
        User user = (User) initializeAutomaticallyGeneratedUser(username, email, setAutomaticallyGenerated);

        String userEmail = user.getEmail();
        boolean forceLdap = false;
        // The loop stops at the first matching wildcard. With no match, the user keeps the flags
        // set by initializeAutomaticallyGeneratedUser.
        for (String wildcard : forceLdapEmailWildcards) {
            if (FilenameUtils.wildcardMatch(userEmail, wildcard)) {
                log.debug("Found force ldap wildcard '{}' for e-mail '{}'", wildcard, userEmail);
                forceLdap = true;
                break;
            }
        }
        if (forceLdap) {
            log.info("Forcing ldap for user '{}'", user.getEmail());
            // A forced LDAP user is flagged neither as automatically generated nor as obligated to
            // TFA, whatever setAutomaticallyGenerated asked for.
            user.setLdapUser(true);
            user.setAutomaticallyGenerated(false);
            user.setTfaObligated(false);
        }

        // The caller chooses whether groups are ensured; with true, a user without groups receives
        // GROUP_GUEST during this save.
        saveUser(user, makeSureAGroupAssigned);

        log.info("Created user '{}' ({})", user.getUsername(), user.getAddress());
        return user;
    }

    /**
     * Creates and saves the user with a group ensured and the automatic flag set, then replaces
     * all groups, including any GROUP_GUEST added during that save, with the given names. No
     * second save follows here. An unresolvable name throws IllegalStateException from
     * resolveGroup.
     */
    private IUser createUserAndAssignGroups(final String email, final String[] groupNames) {
        final IUser user = createUser(email, true, true);
        removeOldGroupsAndAssignNewGroups(user, groupNames);
        return user;
    }

    @Transactional
    @Override
    @MaxLicensedSecuRoomsUsersRelevant
    public IUser createUserForDataroomInvitationSignUp(String email) {
        return createUserAndAssignGroups(email, defaultDataroomInvitationSignUpGroupNames);
    }

    @Override
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    public IUser createUserForDelivery(String email) {
        return createUserAndAssignGroups(email, defaultDeliveryRecipientGroupNames);
    }

    /**
     * Looks up user and group by uuid, removes the group and saves. saveUser gives the user
     * GROUP_GUEST again if this was the last group. If the user lookup yields null, the call on
     * user throws NullPointerException.
     */
    @Override
    @MaxLicensedSecuRoomsUsersRelevant
    @Transactional
    public IUser removeUserFromUserGroup(String userGroupUuid, String userUuid) {
        IUser user = findUserByUuid(userUuid);
        user.removeGroup(userGroupManager.findUserGroupByUuid(userGroupUuid));
        return saveUser(user);
    }


    /**
     * Address lookup whose result is cast to the concrete User.
     */
    @Override
    public User findUserByEmail(final String email) {
        return (User) userRepository.findByAddress(email);
    }

    /**
     * A null or empty username returns null without a query.
     * findDravanixUserInDatabaseByEmailOrUsername then falls back to the email.
     */
    @Override
    public User findUserByUsername(final String username) {
        User user = null;
        if (StringUtils.isNotEmpty(username)) {
            user = (User) userRepository.findByUsername(username);
        }
        return user;
    }

    @Override
    public IUser findUserByUuid(final String userUuid) {
        return userRepository.findByUuid(userUuid);
    }

    /**
     * Builds an enabled user with E2E off and does not save it. The password hash is filled with a
     * random UUID string, so no chosen password is stored.
     */
    @Override
    public IUser initializeAutomaticallyGeneratedUser(final String username, final String email, final boolean setAutomaticallyGenerated) {
        User user = (User) initializeUserObject(username, email);
        user.setPasswordHash(UUID.randomUUID().toString());
        user.setAutomaticallyGenerated(setAutomaticallyGenerated);
        user.setEnabled(true);
        user.setE2eEnabled(false);
        log.info("Automatically creating user '{}' [{}]", username, email);
        return user;
    }

    /**
     * Same build as the automatic path, but never flagged as automatically generated, and with
     * state 40 set at once.
     */
    @Override
    public User initializeUserRegisteringThroughSamlLogin(String username, String email) {
        User user = (User) initializeAutomaticallyGeneratedUser(username, email, false);
        user.setState(40);
        return user;
    }

    /**
     * Changes an existing SAML user in place to the same flags as a new one and returns the same,
     * unsaved object.
     */
    @Override
    public User patchUsersRegisteredThroughSamlLogin(User samlUser) {
        samlUser.setAutomaticallyGenerated(false);
        samlUser.setState(40);
        return samlUser;
    }

    /**
     * Passes an empty language, so updateLanguageOnUser falls back to the configured default.
     */
    @Override
    public IUser initializeUserObject(final String username, final String email) {
        return initializeUserObject(username, email, "");
    }

    @Override
    public void updateLanguageOfUser(final IUser user, final String language) {
        updateLanguageOnUser((User) user, language);
    }

    @Override
    public IUser initializeUserObject(final String username, final String email, final String language) {
        return updateLanguageOnUser(new User(username, email), language);
    }

    /**
     * Uses the requested language only when it is non-blank and supported by i18nLanguageResolver;
     * otherwise it uses the default notification template language from configuration. For
     * example, both "" and an unsupported code lead to the configured value. The debug line logs
     * the requested language, not the one set.
     */
    private User updateLanguageOnUser(final User user, final String language) {
        if (StringUtils.isNotBlank(language) && i18nLanguageResolver.isLanguageSupported(language)) {
            user.setLanguage(language);
        } else {
            user.setLanguage(configManager.findValueString("dravanix.notification.template.email.language"));
        }
        log.debug("Initializing user object {}/{} with language {}",
                user.getUsername(), user.getEmail(), language);
        return user;
    }

    /**
     * Each user goes through saveUser(IUser), so every one gets the full save rules including a
     * group fallback. Stream.toList returns an unmodifiable list.
     */
    @Override
    @Transactional
    public List<User> saveUsers(final List<User> users) {
        return users.stream()
                .map(this::saveUser)
                .map(User.class::cast)
                .toList();
    }

    /**
     * Default save that always ensures the user has a group.
     */
    @Override
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    public IUser saveUser(final IUser user) { // NOPMD
        return saveUser(user, true);
    }

    /**
     * Shared save path. Username and email must be non-empty or it throws
     * IllegalArgumentException. Then, in order: the admin grant is checked, an optional fallback
     * group is assigned, the submit box is configured, the user is written, and the box recipient
     * is aligned.
     */
    @Override
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    public IUser saveUser(final IUser toSave, final boolean makeSureAGroupIsAssigned) { // NOPMD
        // Any IUser that is not a User fails here with ClassCastException.
        User user = (User) toSave;
        if (StringUtils.isEmpty(user.getUsername())) {
            throw new IllegalArgumentException("Username of user may not be null or empty!");
        }
        if (StringUtils.isEmpty(user.getEmail())) {
            throw new IllegalArgumentException("Email address of user may not be null or empty!");
        }
        log.debug("Saving user '{}'", toSave.getAddress());
        // Runs before anything is written, so a forbidden ROLE_ADMIN grant throws while nothing is
        // stored yet.
        checkForGrantAdminRoleToUser(user);
        if (makeSureAGroupIsAssigned) {
            log.debug("Assigning required roles for user '{}'", user.getEmail());
            assignRequiredRolesToUser(user);
        }
        // Runs before the repository write, so a new user's default box is already attached when
        // the user is saved.
        setUpAndConfigureSubmitBoxForUser(user);
        userRepository.save(user);
        // After the write, the default box's recipient uuid is set to the user's uuid whenever it
        // is null or different. The return value of userRepository.save is not used; the passed
        // instance is returned.
        if (user.getDefaultSubmitBox() != null) {
            String recipientUuid = user.getDefaultSubmitBox().getRecipientUuid();
            if (recipientUuid == null || !recipientUuid.equals(user.getUuid())) {
                ((SubmitBox) user.getDefaultSubmitBox()).setRecipientUuid(user.getUuid());
            }
        }
        return user;
    }

    /**
     * Clears every group first, then adds each non-empty name resolved by name or uuid; empty
     * entries are skipped. For example, ["A", "", "B"] leaves groups A and B. If an entry cannot
     * be resolved, the exception leaves the user with only the groups added before that entry.
     */
    private void removeOldGroupsAndAssignNewGroups(final IUser user, final String[] groupNames) {
        user.removeAllGroups();
        for (String groupName : groupNames) {
            IUserGroup group = null;
            if (StringUtils.isNotEmpty(groupName)) {
                group = resolveGroup(groupName); // will throw exception if not found
            }
            if (group != null) {
                user.addGroup(group);
            }
        }
    }

    /**
     * Synchronized on this manager. If the stored roles found by the user's uuid already include
     * ROLE_ADMIN, nothing is checked. Otherwise, when a non-anonymous user is logged in, saving a
     * user who is in ROLE_ADMIN throws unless the logged-in user is also in ROLE_ADMIN. With no
     * logged-in user, or an anonymous one, no check applies.
     */
    private synchronized void checkForGrantAdminRoleToUser(User user) {
        IUser loggedInUser = AuthenticationHelper.getLoggedInUser();
        if (SecurityUtil.containsRole(roleRepository.findAllByUserUuid(user.getUuid()), "ROLE_ADMIN")) {
            // user already holds ROLE_ADMIN, nothing to check
        } else if (loggedInUser != null && !SecurityUtil.isAnonymousUser(loggedInUser)) {
            // an authenticated user without ROLE_ADMIN is not allowed to grant ROLE_ADMIN
            if (SecurityUtil.isUserInRole(user, "ROLE_ADMIN") && !SecurityUtil.isUserInRole(
                    loggedInUser, "ROLE_ADMIN")) {
                throw new IllegalStateException("User " + loggedInUser.getEmail() + " [" + loggedInUser.getUuid()
                        + "]" + " tries to assign ROLE_ADMIN to user " + user.getEmail() + " [" + user.getUuid() + "] "
                        + "but has not the permission.");
            }
        }
    }

    /**
     * Only an empty group set triggers the fallback; a user with any group keeps its groups
     * unchanged.
     */
    private void assignRequiredRolesToUser(final User user) {
        if (CollectionUtils.isEmpty(user.getGroups())) {
            assignGroupToUser(user, "GROUP_GUEST");
        }
    }

    @Autowired
    public void setCaptchaManager(@Qualifier("captchaManager") final ICaptchaManager captchaManager) {
        this.captchaManager = captchaManager;
    }

    @Autowired
    public void setConfigManager(@Qualifier("configManager") final IConfigManager configManager) {
        this.configManager = configManager;
    }

    public void setDefaultDataroomInvitationSignUpGroupNames(String[] defaultDataroomInvitationSignUpGroupNames) {
        this.defaultDataroomInvitationSignUpGroupNames = defaultDataroomInvitationSignUpGroupNames;
    }

    public void setDefaultDeliveryRecipientGroupNames(String[] defaultDeliveryRecipientGroupNames) {
        this.defaultDeliveryRecipientGroupNames = defaultDeliveryRecipientGroupNames;
    }

    public void setDefaultSelfSignUpGroupNames(String[] defaultSelfSignUpGroupNames) {
        this.defaultSelfSignUpGroupNames = defaultSelfSignUpGroupNames;
    }

    @Autowired
    public void setDeliveryNoCycleManager(@Qualifier("deliveryNoCycleManager") IDeliveryNoCycleManager deliveryNoCycleManager) {
        this.deliveryNoCycleManager = deliveryNoCycleManager;
    }

    @Autowired
    public void setDownloadManager(@Qualifier("downloadManager") final IDownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public void setDravanixSubmitboxDefaultNameUseEmail(boolean dravanixSubmitboxDefaultNameUseEmail) {
        this.dravanixSubmitboxDefaultNameUseEmail = dravanixSubmitboxDefaultNameUseEmail;
    }

    @Autowired
    public void setI18nLanguageResolver(@Qualifier("i18nLanguageResolver") II18nLanguageResolver i18nLanguageResolver) {
        this.i18nLanguageResolver = i18nLanguageResolver;
    }

    @Autowired
    public void setProcessManager(@Qualifier("processManager") final IProcessManager processManager) {
        this.processManager = processManager;
    }

    @Autowired
    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    @Autowired
    public void setRoleRepository(final IRoleRepository roleRepository) {
        this.roleRepository = roleRepository;
    }

    @Autowired
    public void setSecuFormManager(@Qualifier("secuFormManager") final ISecuFormManager secuFormManager) {
        this.secuFormManager = secuFormManager;
    }

    @Autowired
    public void setSecurityManager(final ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    @Autowired
    public void setSecutransferUsers(final SecutransferUsers secutransferUsers) {
        this.secutransferUsers = secutransferUsers;
    }

    @Autowired
    public void setServerEventPublisher(final IServerEventPublisher serverEventPublisher) {
        this.serverEventPublisher = serverEventPublisher;
    }

    @Autowired
    public void setShareManager(@Qualifier("shareManager") final IShareManager shareManager) {
        this.shareManager = shareManager;
    }

    @Autowired
    public void setShareRepository(final IShareRepository shareRepository) {
        this.shareRepository = shareRepository;
    }

    public void setSubmitBoxDefaultEnabled(boolean submitBoxDefaultEnabled) {
        this.submitBoxDefaultEnabled = submitBoxDefaultEnabled;
    }

    public void setSubmitBoxDefaultQuota(long submitBoxDefaultQuota) {
        this.submitBoxDefaultQuota = submitBoxDefaultQuota;
    }

    @Autowired
    public void setSubmitBoxRepository(final ISubmitBoxRepository submitBoxRepository) {
        this.submitBoxRepository = submitBoxRepository;
    }

    @Autowired
    public void setSubmitManager(@Qualifier("submitManager") final ISubmitManager submitManager) {
        this.submitManager = submitManager;
    }

    /**
     * Computes a unique name on every save, even when no box will be created or renamed. A stored
     * user without a default box is left without one.
     */
    private void setUpAndConfigureSubmitBoxForUser(final User user) {
        String submitBoxName = findUniqueSubmitBoxName(dravanixSubmitboxDefaultNameUseEmail ? user.getEmail() : user.getUsername());
        log.debug("Assigning submitbox with name '{}' to user '{}'", submitBoxName, user.getEmail());
        SubmitBox defaultSubmitBox = (SubmitBox) user.getDefaultSubmitBox();
        // A null id marks a user that has not been stored yet. Only such a user, with no box yet,
        // gets a new one.
        if (user.getId() == null && defaultSubmitBox == null) {
            setUpSubmitBoxForNewUser(user, submitBoxName);
        } else if (defaultSubmitBox != null) {
            ISubmitBox existingSubmitBox = user.getDefaultSubmitBox();
            // A box whose name is empty or equal to its own uuid gets the computed name; any other
            // name is kept.
            if (StringUtils.isEmpty(existingSubmitBox.getName())
                    || existingSubmitBox.getName().equals(existingSubmitBox.getUuid())) {
                user.getDefaultSubmitBox().setName(submitBoxName);
            }
            // A missing random URL part is generated once; an existing part is never replaced.
            if (StringUtils.isEmpty(existingSubmitBox.getRandomUrlPart())) {
                user.getDefaultSubmitBox().generateRandomUrlPart();
            }
        }
    }

    /**
     * Only for unsaved users: a non-empty uuid throws IllegalArgumentException. All groups are
     * then replaced with defaultSelfSignUpGroupNames, and nothing is saved here.
     */
    @Override
    @MaxLicensedSecuRoomsUsersRelevant
    public void prepareUserObjectForSelfSignUp(final IUser user, boolean signUpAnonymous) {
        if (StringUtils.isNotEmpty(user.getUuid())) {
            throw new IllegalArgumentException("User is still persisted so it cannot be prepared for self registration!");
        }
        // Anonymous sign-ups get emails turned off, are enabled and set to state 40 at once,
        // skipping key activation. Other sign-ups keep their current flags.
        if (signUpAnonymous) {
            user.setSendEmails(false);
            // anonymous sign-ups are activated right away
            user.setEnabled(true);
            user.setState(40);
        }
        removeOldGroupsAndAssignNewGroups(user, defaultSelfSignUpGroupNames);
    }

    /**
     * Deletes with permission checks turned on.
     */
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    @Override
    public void deleteUser(String userUuid) {
        deleteUser(userUuid, true);
    }

    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    @Override
    public void deleteUser(String userUuid, boolean checkPermissions) {
        // An unknown uuid only logs a warning and returns, without an exception.
        IUser user = userRepository.findByUuid(userUuid);
        if (user == null) {
            log.warn("Can not delete user [{}]. No object is related to this uuid.", userUuid);
            return;
        }
        // With checks on, the account of the logged-in user reported by securityManager cannot
        // delete itself. The same flag is passed on to the cascade.
        if (checkPermissions) {
            IUser loggedInUser = securityManager.findLoggedInUser();
            if (user.getUuid().equals(loggedInUser.getUuid())) {
                throw new IllegalArgumentException(
                        "Could not delete currently logged in user [" + loggedInUser.getUsername()
                                + "]. Please logout first and delete with different user logged in.");
            }
        }
        deleteUser(user, checkPermissions);
    }

    /**
     * Assigns the group identified by <code>groupName</code> to <code>user</code> if not already present.
     *
     * @param user      the user to assign group to
     * @param groupName the group name to find and assign
     */
    private void assignGroupToUser(final User user, final String groupName) {
        // The lookup is skipped when the user is already a member by name. A name with no matching
        // group is ignored silently, unlike resolveGroup, which throws.
        if (!user.isMemberOfGroup(groupName)) {
            IUserGroup group = userGroupManager.findUserGroupByName(groupName);
            if (group != null) {
                addUserToUserGroup(group, user);
            }
        }
    }

    /**
     * Applies addUserToUserGroup to each user in list order. The first rejected anonymous user
     * throws and stops the loop; users handled before it keep the group on their objects.
     */
    @Override
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    public void addUsersToUserGroup(final IUserGroup userGroup, final List<IUser> users) {
        users.forEach(user -> addUserToUserGroup(userGroup, user));
    }

    @Override
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    public void addUserToUserGroup(final IUserGroup userGroup, final IUser user) {
        // An anonymous user may join only GROUP_ANONYMOUS. The group is added to the object only,
        // with no save here.
        if (SecurityUtil.isAnonymousUser(user) && !"GROUP_ANONYMOUS".equals(userGroup.getName())) {
            throw new IllegalStateException("Anonymous user must not be added to a group other than the anonymous "
                    + "group.");
        }
        user.addGroup(userGroup);
        log.info("Assigned group '{}' to user '{}'", userGroup.getName(), user.getEmail());
    }

    /**
     * Converts the name to its alphanumeric form, then tries suffixes _1, _2 and so on until
     * existsByName says a name is free. For example, base "jdoe" with "jdoe" and "jdoe_1" taken
     * returns "jdoe_2" after three queries.
     */
    private String findUniqueSubmitBoxName(final String name) {
        final String baseName = StringUtil.convertToAlphaNumeric(name);
        boolean exists = submitBoxRepository.existsByName(baseName);
        int suffix = 0;
        String uniqueName = baseName;
        while (exists) {
            suffix++;
            uniqueName = baseName + '_' + suffix;
            exists = submitBoxRepository.existsByName(uniqueName);
        }
        return uniqueName;
    }

    /**
     * The new box is enabled according to configuration and gets the configured quota, then
     * becomes the user's default box.
     */
    private void setUpSubmitBoxForNewUser(final User user, final String submitBoxName) {
        final SubmitBox box = new SubmitBox(user, submitBoxName);
        // setup default values for the submit box
        box.setEnabled(submitBoxDefaultEnabled);
        box.setSubmitBoxQuota(submitBoxDefaultQuota);
        user.setDefaultSubmitBox(box);
        // A user type other than "Standard" has an enabled box turned off when
        // SecurityUtil.isSubmitBoxEnablingAllowed rejects the user.
        if (!user.getUserType().equals("Standard")
                && !SecurityUtil.isSubmitBoxEnablingAllowed(user)
                && box.isEnabled()) {
            user.getDefaultSubmitBox().setEnabled(false);
        }
    }

    /**
     * Publishes the verification event carrying the user and the injected request.
     */
    private void fireNewUserAccountVerification(final IUser user) {
        serverEventPublisher.publishEvent(new NewUserAccountVerificationEvent(user, request));
    }

    /**
     * Resolve the given identifier into an user group instance by name - when no group is found with given value by name then this
     * method will try to resolve by UUID.
     *
     * @param groupNameOrUuid the name identifying a group
     * @return the group matching the name
     * @throws IllegalStateException if there is no group found by the given identifier
     */
    private IUserGroup resolveGroup(String groupNameOrUuid) {
        IUserGroup group = userGroupManager.findUserGroupByName(groupNameOrUuid);
        if (group == null) {
            group = userGroupManager.findUserGroupByUuid(groupNameOrUuid);
        }
        if (group == null) {
            throw new IllegalStateException("Cannot find group [" + groupNameOrUuid + "]!");
        }
        return group;
    }

    /**
     * Splits the value on commas and trims each part. For example, "a*, *b" becomes ["a*", "*b"],
     * and an empty string becomes one empty pattern.
     */
    public void setForceLdapEmailWildcards(String forceLdapEmailWildcards) {
        this.forceLdapEmailWildcards = forceLdapEmailWildcards.split(",");
        for (int i = 0; i < this.forceLdapEmailWildcards.length; i++) {
            this.forceLdapEmailWildcards[i] = this.forceLdapEmailWildcards[i].trim();
        }
    }

    /**
     * Wraps the repository list in an unmodifiable view.
     */
    @Override
    public List<IUser> findAllUsers() {
        return Collections.unmodifiableList(userRepository.findAll());
    }

    /**
     * PageInformation turns the paging and sorting arguments into a page request. The repository
     * then applies the two group sets from securityManager, so the results depend on who is logged
     * in.
     */
    @Override
    public List<IUser> findPageOfUsers(final Integer page, final Integer limit, final String orderBy,
                                       final String orderType) {
        PageInformation information = new PageInformation(page, limit, orderBy, orderType);
        Set groupsLoggedInUserHasNoAccessOn = securityManager.getGroupsLoggedInUserHasNoAccessOn();
        Set groupsLoggedInUserHasRestrictedAccessOn = securityManager.getGroupsLoggedInUserHasRestrictedAccessOn();
        return userRepository.findAllBy(groupsLoggedInUserHasNoAccessOn, groupsLoggedInUserHasRestrictedAccessOn,
                information.toPageRequest());
    }

    /**
     * Same group filtering as findPageOfUsers, narrowed further by the search pattern.
     */
    @Override
    public List<IUser> findPageOfUsersBySearchPattern(final Integer page, final Integer limit, final String orderBy,
                                                      final String orderType, String searchPattern) {
        PageInformation information = new PageInformation(page, limit, orderBy, orderType);
        final Set groupsLoggedInUserHasNoAccessOn = securityManager.getGroupsLoggedInUserHasNoAccessOn();
        final Set groupsLoggedInUserHasRestrictedAccessOn = securityManager.getGroupsLoggedInUserHasRestrictedAccessOn();
        return userRepository.findAllBySearchPattern(searchPattern, groupsLoggedInUserHasNoAccessOn,
                groupsLoggedInUserHasRestrictedAccessOn, information.toPageRequest());
    }

    /**
     * Deletes with permission checks turned on.
     */
    @Override
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    public void deleteUser(final IUser toDelete) {
        this.deleteUser(toDelete, true);
    }

    /**
     * Removes the user's dependent data step by step and deletes the user row last. When checks
     * are on, the logged-in user may not delete someone holding a role they cannot access. System
     * users are never deleted.
     */
    @Override
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    public void deleteUser(final IUser toDelete, boolean checkPermissions) {
        StopWatch watch = StopWatch.createStarted();
        log.info("Starting deletion of user '{}'", toDelete.getEmail());
        // forEach throws on the first role of toDelete that the logged-in user may not access, so
        // nothing is removed yet at that point.
        if (checkPermissions) {
            // the logged in user must be allowed to access every role of the user to delete
            securityManager.calculateRolesLoggedInUserIsNotAllowedToAccess().stream()
                    .filter(
                            toDelete::isMemberOfRole)
                    .forEach(role -> {
                        throw new IllegalArgumentException(
                                "User cannot be delete by currently logged in user since the user to delete is member"
                                        + " of role " + role);
                    });
        }
        // system user's may not be deleted
        if (toDelete.isSystemUser()) {
            throw new IllegalArgumentException("Systemuser " + toDelete.getName() + " cannot be deleted!");
        }
        final String uuid = toDelete.getUuid();

        // Shares and memberships go first, then deliveries, tickets, submit boxes, access
        // descriptors and authentication tickets. Each helper step catches its own exception and
        // logs it, and the later steps still run. The submit, upload, download and authentication
        // ticket calls and the SecuForm calls are not wrapped, so their exceptions end the
        // deletion.
        deleteDeliverySharesOfUser(uuid);

        deleteSubmitSharesForUser(uuid);

        deleteShares(toDelete);

        deleteShareMembershipsOfUser(uuid);

        deleteDeliveriesAndReferencesCreatedByUser(toDelete, uuid);

        deleteDeliveriesForRecipient(toDelete);

        submitManager.deleteSubmitTicketsByUser(toDelete);

        // The second argument is the inverse of checkPermissions: it is true when the deletion
        // runs without permission checks.
        uploadManager.deleteUploadTicketsByUser(toDelete, !checkPermissions);

        deleteSubmitboxByUser(toDelete);

        downloadManager.deleteDownloadTicketsByUser(toDelete);

        deleteAccessDescriptorsForUser(toDelete);

        log.debug("Deleting all authentication tickets of user [{}]", uuid);
        processManager.deleteAllAuthenticationTicketsByUser(toDelete);

        // Calls registerSuccessfulAuthentication for both the email and the username. Any failure
        // is only logged.
        try {
            captchaManager.registerSuccessfulAuthentication(toDelete.getEmail());
            captchaManager.registerSuccessfulAuthentication(toDelete.getUsername());
        } catch (Exception ex) {
            log.warn("Not possible to remove authentications. Will be cleaned up until next server start",
                    ex);
        }

        // SecuForm data that names this username as sender is passed to
        // changeSecuFormSenderToLoggedUser, and recipient entries with this username are deleted.
        secuFormManager.changeSecuFormSenderToLoggedUser(toDelete.getUsername());
        secuFormManager.deleteSecuFormRecipientByUsername(toDelete.getUsername());

        // The row is deleted after all dependents; the cast requires the concrete User.
        userRepository.delete((User) toDelete);
        watch.stop();
        log.info("Deleted user '{}' including access descriptors and home shares in {} ms", toDelete.getUsername(),
                watch.getTime());
    }

    /**
     * Only shares the user owns are removed, one by one. A failing share is logged without its
     * stack trace, and the loop continues.
     */
    private void deleteShares(IUser toDelete) {
        Assert.notNull(toDelete, "User must be defined in order to delete shares from");

        List<? extends IShare> shares = shareRepository.findAllByUserUuidAndIsOwnerTrue(toDelete.getUuid());
        log.info("Deleting #{} shares of user '{}'", shares.size(), toDelete.getEmail());
        for (IShare share : shares) {
            try {
                shareManager.deleteShare(share);
            } catch (Exception e) {
                log.error("Problem deleting share [{}] while deleting user {}", share.getUuid(), toDelete.getEmail());
            }
        }
    }

    private void deleteDeliveriesForRecipient(IUser toDelete) {
        try {
            log.info("Remove all deliveries where user [{}] is recipient", toDelete.getUuid());
            deliveryNoCycleManager.deleteDeliveriesByRecipient(toDelete);
        } catch (Exception e) {
            log.error("Error while deleting deliveries where user [{}] is recipient. Skipping further deletions.", toDelete.getUuid(), e);
        }
    }

    /**
     * Clears the default box reference on the user before deleting every box the user receives
     * into. A failure is logged and the deletion continues.
     */
    private void deleteSubmitboxByUser(IUser toDelete) {
        try {
            log.info("Remove submitboxes of user [{}]", toDelete.getUuid());
            // detach the default submitbox before deleting the submitboxes
            ((User) toDelete).setDefaultSubmitBox(null);
            submitManager.deleteSubmitBoxesByRecipient(toDelete);
        } catch (Exception e) {
            log.error("Error while deleting submitboxes of user [{}]", toDelete.getUuid(), e);
        }
    }

    private void deleteAccessDescriptorsForUser(IUser toDelete) {
        try {
            deleteAllAccessDescriptorsByUser(toDelete);
        } catch (Exception e) {
            log.error("Error while deleting access descriptors for user [{}]. Skipping further deletions.", toDelete.getUuid(), e);
        }
    }

    /**
     * Two independent steps: deleting the user's own deliveries, then removing sender references.
     * A failure in the first does not stop the second.
     */
    private void deleteDeliveriesAndReferencesCreatedByUser(IUser toDelete, String uuid) {
        try {
            log.info("Deleting deliveries of user [{}]", uuid);
            deliveryNoCycleManager.deleteDeliveriesByUser(toDelete);
        } catch (Exception e) {
            log.error("Error while deleting all deliveries of user [{}]. Skipping further deletions.", uuid, e);
        }
        try {
            log.info("Remove all references where the user is a sender of a delivery.");
            deliveryNoCycleManager.removeSenderReferencesFromDeliveries(toDelete);
        } catch (Exception e) {
            log.error("Error while deleting references in deliveries for user [{}]. Skipping further deletions.", uuid, e);
        }
    }

    private void deleteShareMembershipsOfUser(String uuid) {
        try {
            log.info("Deleting all share memberships of user [{}]", uuid);
            shareManager.deleteShareMembershipsByUser(uuid);
        } catch (Exception e) {
            log.error("Error while deleting all share memberships of user [{}]. Skipping further deletions.", uuid, e);
        }
    }

    private void deleteSubmitSharesForUser(String uuid) {
        try {
            log.info("Delete all shares which has been delivered to this user during a submit upload (Submit shares)");
            shareManager.deleteSubmitSharesByUser(uuid);
        } catch (Exception e) {
            log.error("Error while deleting all submit shares of user [{}]. Skipping further deletions.", uuid, e);
        }
    }

    private void deleteDeliverySharesOfUser(String uuid) {
        try {
            log.info("Delete all delivery shares sent by the user. This will also delete all including deliveries");
            shareManager.deleteAllDeliverySharesByUser(uuid);
        } catch (Exception e) {
            log.error("Error while deleting all delivery shares of user [{}]. Skipping further deletions.", uuid, e);
        }
    }

    private void deleteAllAccessDescriptorsByUser(IUser toDelete) {
        // Logs the number of rows the repository reports as deleted.
        final int deletedCount = accessDescriptorRepository.deleteByUserUuid(toDelete.getUuid());
        log.info("Deleted all #{} accessdescriptors of user '{}'", deletedCount, toDelete.getAddress());
    }

    /**
     * Resolves the identifier as a username first, then as an email. If neither matches, it
     * returns false.
     */
    @Override
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    public boolean disableAccount(String userIdentifier) {
        return disableAccount(findUserByUsernameOrEmail(userIdentifier));
    }

    /**
     * Returns false for null or for the super admin. Otherwise it saves straight through
     * userRepository, bypassing saveUser's admin check, group fallback and submit box setup.
     */
    @Override
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    public boolean disableAccount(final IUser user) {
        boolean disabled = false;
        // we can not disable the super admin
        if (user != null && !SecurityUtil.isSuperAdmin(user)) {
            user.setEnabled(false);
            userRepository.save((User) user);
            disabled = true;
            log.info("Disabled user '{}' ({})", user.getUsername(), user.getAddress());
        }
        return disabled;
    }

    /**
     * Returns the stored state value unchanged.
     */
    @Override
    public int checkUserState(final IUser user) {
        return user.getState();
    }

    /**
     * A username match wins; the address lookup runs only when no username matches.
     */
    private IUser findUserByUsernameOrEmail(String userIdentifier) {
        IUser user = userRepository.findByUsername(userIdentifier);
        return user != null ? user : userRepository.findByAddress(userIdentifier);
    }

    /**
     * Counts the users with the given license type and logs the result at debug level.
     */
    @Override
    public int countUsersByLicenseType(int licenseType) {
        int count = userRepository.countByAssignedLicenseType(licenseType);
        log.debug("Found #{} users of license type {}", count, licenseType);
        return count;
    }

    @Override
    public int countSecuRoomsLicensedUsers() {
        return userRepository.countActiveSecuRoomsLicensedUsers();
    }

    @Override
    public int countNonSystemUsers() {
        return userRepository.countBySystemUserFalse();
    }

    /**
     * Uses the same two group sets as findPageOfUsersBySearchPattern, so the count covers the same
     * filtered users.
     */
    @Override
    public int countUsersBySearchPattern(final String searchPattern) {
        final Set groupsLoggedInUserHasNoAccessOn = securityManager.getGroupsLoggedInUserHasNoAccessOn();
        final Set groupsLoggedInUserHasRestrictedAccessOn = securityManager.getGroupsLoggedInUserHasRestrictedAccessOn();
        return userRepository.countBySearchPattern(searchPattern, groupsLoggedInUserHasNoAccessOn, groupsLoggedInUserHasRestrictedAccessOn);
    }

    /**
     * The username is preferred. The email is used only when the username finds nobody, which
     * includes a null or empty username.
     */
    @Override
    public User findDravanixUserInDatabaseByEmailOrUsername(String email, String username) {
        User user = findUserByUsername(username);
        User foundUser = user != null ? user : findUserByEmail(email);
        if (foundUser != null) {
            log.debug("Found DRAVANIX user with address '{}' and username: '{}'", foundUser.getEmail(), foundUser.getUsername());
        }
        return foundUser;
    }

    /**
     * Restricts results to the groups configured under dravanix.recipient.autocompletion.groups.
     */
    @Override
    public List<IUser> findUserBySearchPattern(String searchPattern, int maxResults) {
        // A configured value that is not a String[] throws ClassCastException. PageRequest.ofSize
        // rejects a maxResults below one.
        String[] groupNames = (String[]) configManager.findValue("dravanix.recipient.autocompletion.groups");
        return userRepository.findAllUserBySearchPatternAndUserGroup(searchPattern, groupNames, PageRequest.ofSize(maxResults));
    }

    @Autowired
    public void setUploadManager(@Qualifier("uploadManager") IUploadManager uploadManager) {
        this.uploadManager = uploadManager;
    }

    @Autowired
    public void setUserGroupManager(@Qualifier("userGroupManager") IUserGroupManager userGroupManager) {
        this.userGroupManager = userGroupManager;
    }

    @Autowired
    public void setUserRepository(IUserRepository userRepository) {
        this.userRepository = userRepository;
    }
}

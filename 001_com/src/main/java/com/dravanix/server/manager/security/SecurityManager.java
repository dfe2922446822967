/*
 * Provides the server's security service: authentication from tickets or user objects, password
 * checks and changes, creation of the built-in roles, groups and users at startup, key-pair
 * registration and reset, user-group roles and ranks, and module roles driven by the license. Most
 * methods load users or groups through the user and group managers or repositories, change entity
 * fields and persist them through repositories, and some then notify users or publish events. The
 * authentication paths narrow a user's roles, merge group configuration into the user, and store
 * the resulting token in the security context and, for tickets, in the HTTP session. Group saves
 * and rank moves share one static lock so that ranks are computed by one thread at a time. Startup
 * initialization must create roles before groups and groups before the two built-in users, because
 * each step looks up what the step before it created.
 */
package com.dravanix.server.manager.security;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.manager.IModuleConfigManager;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.dto.KeyPairDTO;
import com.dravanix.dto.UserDTO;
import com.dravanix.dto.UserInfoDTO;
import com.dravanix.exception.CannotChangeKeyPairException;
import com.dravanix.exception.MissingDependencyException;
import com.dravanix.exception.RecipientNotFoundException;
import com.dravanix.license.ILicenseHolder;
import com.dravanix.license.License;
import com.dravanix.license.Module;
import com.dravanix.model.Event;
import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IAuthenticationTicket;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IProcessTicket;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IRole;
import com.dravanix.model.IShareMembership;
import com.dravanix.model.ISubmitBox;
import com.dravanix.model.ITfaHolder;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.notification.domain.notification.application.NotifyAboutAccountCreatedService;
import com.dravanix.notification.domain.notification.application.NotifyAboutEmailUpdateService;
import com.dravanix.notification.domain.notification.application.NotifyAboutPasswordResetService;
import com.dravanix.notification.domain.notification.application.NotifyAboutPasswordResetSuccessfulService;
import com.dravanix.notification.domain.notification.application.NotifyAboutSecuPassActivatedService;
import com.dravanix.notification.domain.notification.application.NotifyAboutServerSetupSuccessfulService;
import com.dravanix.notification.domain.notification.application.NotifyAboutUserActivationService;
import com.dravanix.notification.domain.notification.application.NotifyAboutUserDataService;
import com.dravanix.server.authentication.IAuthenticationRetriever;
import com.dravanix.server.event.DefaultServerEvent;
import com.dravanix.server.event.NewUserAccountCreatedFromDeliveryEvent;
import com.dravanix.server.event.NewUserAccountVerificationEvent;
import com.dravanix.server.event.SignUpRequestedEvent;
import com.dravanix.server.init.StartupInitializerRuntimeException;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.license.StaticLicenseHolder;
import com.dravanix.server.manager.delivery.IDeliveryNoCycleManager;
import com.dravanix.server.manager.encryption.IEncryptionManager;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.manager.ldap.ILdapManager;
import com.dravanix.server.manager.management.IManagementManager;
import com.dravanix.server.manager.notification.INotificationManager;
import com.dravanix.server.manager.process.IProcessManager;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.model.Delivery;
import com.dravanix.server.model.EventBaseData;
import com.dravanix.server.model.Role;
import com.dravanix.server.model.ShareMembership;
import com.dravanix.server.model.User;
import com.dravanix.server.model.UserDetailsWrapper;
import com.dravanix.server.model.UserGroup;
import com.dravanix.server.model.process.SecuFormSubmissionAuthTicket;
import com.dravanix.server.persistence.OffsetBasedPageRequest;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;
import com.dravanix.server.persistence.delivery.IMessageRepository;
import com.dravanix.server.persistence.misc.IAccessDescriptorRepository;
import com.dravanix.server.persistence.misc.IShareMembershipRepository;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.server.persistence.node.IShareRepository;
import com.dravanix.server.persistence.ticket.IAuthenticationTicketRepository;
import com.dravanix.server.persistence.ticket.ISecuFormSubmissionAuthTicketRepository;
import com.dravanix.server.persistence.user.IRoleRepository;
import com.dravanix.server.persistence.user.IUserGroupRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.server.security.domain.auth.infrastructure.AuthenticationFailedException;
import com.dravanix.server.util.RoleUtil;
import com.dravanix.server.util.TfaUtil;
import com.dravanix.state.domain.license.infrastructure.MaxLicensedSecuRoomsUsersRelevant;
import com.dravanix.user.domain.user.model.SecuTransferUserLoggedIn;
import com.dravanix.user.domain.user.model.SecuTransferUserRegisteredDueToSavedByAdmin;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;
import com.dravanix.util.Assert;
import com.dravanix.util.ReflectionUtil;
import com.dravanix.util.SecurityUtil;
import com.dravanix.util.Stages;
import com.dravanix.util.ValidationUtil;
import com.dravanix.webui.i18n.II18nLanguageResolver;
import com.dravanix.webui.util.WebuiTools;

import io.vavr.CheckedFunction1;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Getter
@Setter
@Log4j2
@Component
public class SecurityManager implements ISecurityManager {

    /**
     * Email given to the initial super user; updateSuperUser later replaces it with the address
     * chosen during setup.
     */
    public static final String DEFAULT_EMAIL_SUPERUSER = "admin@localhost.com";

    public static final String ID = "securityManager";

    public static final String USERNAME_SUPERUSER = "admin";

    /**
     * Username used both to check whether the anonymous user already exists and to create it, so
     * changing it makes startup create a second anonymous user.
     */
    public static final String USERNAME_ANONYMOUS = "anonymoususer";

    protected static final String FIRST_NAME_ANONYMOUS = "Anonymous";

    protected static final String LAST_NAME_ANONYMOUS = "User";

    public static final String ACTIVATION_KEY_PROPERTY = "activation.key";

    public static final String ACTIVATION_KEY_CREATED_AT_PROPERTY = "activation.key.created.at";

    public static final String EMAIL_ANONYMOUS = "anonymous@localhost.com";

    public static final String LDAP_USER_MOCK_PASSWORD_HASH = "LDAP_USER_NO_PASSWORD_HASH";

    public static final int DEFAULT_BCRYPT_WORK_FACTOR = 12;

    /**
     * Prefix for assertion messages; isForcedToSetNewPassword appends more text to it, while the
     * other callers use it as is.
     */
    static final String USER_MUST_BE_GIVEN = "User must be given!";

    /**
     * Static, so it is shared by every instance of this class. saveUserGroup, updateRankIfNotSet
     * and updateUserGroupRanks(String, String) hold it while they read and write ranks, so two
     * group saves cannot both pick the same next rank.
     */
    private static final Object USER_GROUP_SAVE_LOCK = new Object();

    private IDeliveryNoCycleManager deliveryNoCycleManager;

    private INotificationManager notificationManager;

    private IServerEventPublisher serverEventPublisher;

    private DomainEventPublisher domainEventPublisher;

    private IModuleConfigManager moduleConfigManager;

    private IShareManager shareManager;

    private IProcessManager processManager;

    private IManagementManager managementManager;

    private ILicenseManager licenseManager;

    private IEncryptionManager encryptionManager;

    private PasswordEncoder passwordEncoder;

    private IConfigManager configManager;

    private ILicenseHolder licenseHolder = new StaticLicenseHolder();

    private II18nLanguageResolver i18nLanguageResolver;

    private ILdapManager ldapManager;

    private IUserManager userManager;

    private IUserGroupManager userGroupManager;

    private IUserRepository userRepository;

    private IUserGroupRepository userGroupRepository;

    private IRoleRepository roleRepository;

    private IAccessDescriptorRepository accessDescriptorRepository;

    private IDeliveryShareRepository deliveryShareRepository;

    private IMessageRepository messageRepository;

    private IShareMembershipRepository shareMembershipRepository;

    private IShareRepository shareRepository;

    private IFileNodeRepository fileNodeRepository;

    private IDeliveryRepository deliveryRepository;

    private IAuthenticationTicketRepository authenticationTicketRepository;

    private ISecuFormSubmissionAuthTicketRepository secuFormSubmissionAuthTicketRepository;

    private IAuthenticationRetriever authenticationRetriever;

    /**
     * Injected once into this component; the sign-up and login events below pass it along, so they
     * see whichever request is bound to the calling thread.
     */
    private HttpServletRequest request;

    private SecutransferUsers secutransferUsers;

    private NotifyAboutEmailUpdateService notifyAboutEmailUpdateService;

    private NotifyAboutUserActivationService notifyAboutUserActivationService;

    private NotifyAboutAccountCreatedService notifyAboutAccountCreatedService;

    private NotifyAboutSecuPassActivatedService notifyAboutSecuPassActivatedService;

    private NotifyAboutUserDataService notifyAboutUserDataService;

    private NotifyAboutServerSetupSuccessfulService notifyAboutServerSetupSuccessfulService;

    private NotifyAboutPasswordResetService notifyAboutPasswordResetService;

    private NotifyAboutPasswordResetSuccessfulService notifyAboutPasswordResetSuccessfulService;

    private GeneratePassword generatePassword;

    private ValidatePassword validatePassword;

    /**
     * Read from configuration at startup; when false, createAndSendPasswordResetTicket rejects
     * every request before looking up the user.
     */
    @Value("${dravanix.password.reset.enabled}")
    private boolean passwordResetEnabled;

    @Autowired
    public void setAccessDescriptorRepository(IAccessDescriptorRepository accessDescriptorRepository) {
        this.accessDescriptorRepository = accessDescriptorRepository;
    }

    @Autowired
    public void setAuthenticationRetriever(IAuthenticationRetriever authenticationRetriever) {
        this.authenticationRetriever = authenticationRetriever;
    }

    @Autowired
    public void setAuthenticationTicketRepository(IAuthenticationTicketRepository authenticationTicketRepository) {
        this.authenticationTicketRepository = authenticationTicketRepository;
    }

    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
        this.configManager = configManager;
    }

    @Autowired
    public void setDeliveryNoCycleManager(@Qualifier("deliveryNoCycleManager") IDeliveryNoCycleManager deliveryNoCycleManager) {
        this.deliveryNoCycleManager = deliveryNoCycleManager;
    }

    @Autowired
    public void setDeliveryRepository(IDeliveryRepository deliveryRepository) {
        this.deliveryRepository = deliveryRepository;
    }

    @Autowired
    public void setDeliveryShareRepository(IDeliveryShareRepository deliveryShareRepository) {
        this.deliveryShareRepository = deliveryShareRepository;
    }

    @Autowired
    public void setEncryptionManager(@Qualifier("encryptionManager") IEncryptionManager encryptionManager) {
        this.encryptionManager = encryptionManager;
    }

    @Autowired
    public void setFileNodeRepository(IFileNodeRepository fileNodeRepository) {
        this.fileNodeRepository = fileNodeRepository;
    }

    @Autowired
    public void setI18nLanguageResolver(@Qualifier("i18nLanguageResolver") II18nLanguageResolver i18nLanguageResolver) {
        this.i18nLanguageResolver = i18nLanguageResolver;
    }

    @Autowired
    public void setLdapManager(@Qualifier("ldapManager") ILdapManager ldapManager) {
        this.ldapManager = ldapManager;
    }

    /**
     * Deliberately not autowired, unlike the other setters; see the licenseHolder field.
     */
    public void setLicenseHolder(ILicenseHolder licenseHolder) {
        this.licenseHolder = licenseHolder;
    }

    @Autowired
    public void setLicenseManager(@Qualifier("licenseManager") ILicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    @Autowired
    public void setManagementManager(@Qualifier("managementManager") IManagementManager managementManager) {
        this.managementManager = managementManager;
    }

    @Autowired
    public void setMessageRepository(IMessageRepository messageRepository) {
        this.messageRepository = messageRepository;
    }

    @Autowired
    public void setModuleConfigManager(@Qualifier("moduleConfigManager") IModuleConfigManager moduleConfigManager) {
        this.moduleConfigManager = moduleConfigManager;
    }

    @Autowired
    public void setNotificationManager(@Qualifier("notificationManager") INotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    @Autowired
    public void setNotifyAboutAccountCreatedService(NotifyAboutAccountCreatedService notifyAboutAccountCreatedService) {
        this.notifyAboutAccountCreatedService = notifyAboutAccountCreatedService;
    }

    @Autowired
    public void setNotifyAboutEmailUpdateService(NotifyAboutEmailUpdateService notifyAboutEmailUpdateService) {
        this.notifyAboutEmailUpdateService = notifyAboutEmailUpdateService;
    }

    @Autowired
    public void setNotifyAboutPasswordResetService(NotifyAboutPasswordResetService notifyAboutPasswordResetService) {
        this.notifyAboutPasswordResetService = notifyAboutPasswordResetService;
    }

    @Autowired
    public void setNotifyAboutPasswordResetSuccessfulService(NotifyAboutPasswordResetSuccessfulService notifyAboutPasswordResetSuccessfulService) {
        this.notifyAboutPasswordResetSuccessfulService = notifyAboutPasswordResetSuccessfulService;
    }

    @Autowired
    public void setNotifyAboutSecuPassActivatedService(NotifyAboutSecuPassActivatedService notifyAboutSecuPassActivatedService) {
        this.notifyAboutSecuPassActivatedService = notifyAboutSecuPassActivatedService;
    }

    @Autowired
    public void setNotifyAboutServerSetupSuccessfulService(NotifyAboutServerSetupSuccessfulService notifyAboutServerSetupSuccessfulService) {
        this.notifyAboutServerSetupSuccessfulService = notifyAboutServerSetupSuccessfulService;
    }

    @Autowired
    public void setNotifyAboutUserActivationService(NotifyAboutUserActivationService notifyAboutUserActivationService) {
        this.notifyAboutUserActivationService = notifyAboutUserActivationService;
    }

    @Autowired
    public void setNotifyAboutUserDataService(NotifyAboutUserDataService notifyAboutUserDataService) {
        this.notifyAboutUserDataService = notifyAboutUserDataService;
    }

    @Autowired
    public void setPasswordEncoder(PasswordEncoder passwordEncoder) {
        this.passwordEncoder = passwordEncoder;
    }

    @Autowired
    public void setProcessManager(@Qualifier("processManager") IProcessManager processManager) {
        this.processManager = processManager;
    }

    @Autowired
    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    @Autowired
    public void setRoleRepository(IRoleRepository roleRepository) {
        this.roleRepository = roleRepository;
    }

    @Autowired
    public void setSecuFormSubmissionAuthTicketRepository(
            ISecuFormSubmissionAuthTicketRepository secuFormSubmissionAuthTicketRepository) {
        this.secuFormSubmissionAuthTicketRepository = secuFormSubmissionAuthTicketRepository;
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
    public void setDomainEventPublisher(DomainEventPublisher domainEventPublisher) {
        this.domainEventPublisher = domainEventPublisher;
    }

    @Autowired
    public void setShareManager(@Qualifier("shareManager") IShareManager shareManager) {
        this.shareManager = shareManager;
    }

    @Autowired
    public void setShareMembershipRepository(IShareMembershipRepository shareMembershipRepository) {
        this.shareMembershipRepository = shareMembershipRepository;
    }

    @Autowired
    public void setShareRepository(IShareRepository shareRepository) {
        this.shareRepository = shareRepository;
    }

    @Autowired
    public void setUserGroupManager(IUserGroupManager userGroupManager) {
        this.userGroupManager = userGroupManager;
    }

    @Autowired
    public void setUserGroupRepository(IUserGroupRepository userGroupRepository) {
        this.userGroupRepository = userGroupRepository;
    }

    @Autowired
    public void setUserManager(IUserManager userManager) {
        this.userManager = userManager;
    }

    @Autowired
    public void setUserRepository(IUserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Autowired
    public void setGeneratePassword(GeneratePassword generatePassword) {
        this.generatePassword = generatePassword;
    }

    @Autowired
    public void setValidatePassword(ValidatePassword validatePassword) {
        this.validatePassword = validatePassword;
    }

    /**
     * Adds module roles that the group lacks, without removing any. existingRoles is a snapshot
     * taken before the loop, so a role added in one iteration is not seen as existing by a later
     * one.
     */
    private void addAllLicensedModulesToUserGroup(IUserGroup userGroup) {
        Set<IRole> existingRoles = new HashSet<>(userGroup.getRoles());

        final License license = licenseHolder.getLicense();
        final boolean wizardFinished = managementManager.isWizardFinished();
        Module.NON_CUSTOMIZABLE_MODULES.forEach(moduleName -> {
            final IRole role = roleRepository.findByAuthority(moduleName);

            // check if user groups should get module-role

            // if group has already role, there is nothing to do
            if (existingRoles.contains(role)) {
                return;
            }

            // Before the setup wizard finishes the module's "<name>.enabled" configuration value
            // decides; afterwards only the license does. For example, with the wizard unfinished
            // and the module enabled in config, the role is added even if the license lacks that
            // module.
            boolean shouldAddModuleRole = (wizardFinished && license.hasModuleEnabled(moduleName))
                    || (!wizardFinished && configManager.findValueBoolean(moduleName + ".enabled"));

            if (shouldAddModuleRole) {
                userGroup.addRole(role);
            }
        });
    }

    /**
     * True only if every member of the group has end-to-end encryption enabled; a group with no
     * members yields true, because allMatch on an empty stream is true.
     */
    @Override
    public boolean isGroupE2eCompatible(final IUserGroup group) {
        return userRepository.findAllByGroupsNameEquals(group.getName())
                .stream()
                .allMatch(IUser::isE2eEnabled);

    }

    /**
     * In the testing stage this returns an empty string. In this class the value only appears in
     * error messages; actual validation goes through validatePassword.
     */
    @Override
    public String getPasswordRegex() {
        return Stages.isTestingStage() ? StringUtils.EMPTY : configManager.findValueString("dravanix.password.policy.regex");
    }

    @Override
    public String getSecuPassRegex() {
        return Stages.isTestingStage() ? StringUtils.EMPTY : configManager.findValueString("dravanix.secupass.policy.regex");
    }


    /**
     * Regular tickets are tried first. When one is found, its result is returned even if it is
     * false (expired), because map yields a non-empty Optional and the SecuForm lookup in or is
     * then skipped. Only when no regular ticket exists is the SecuForm ticket repository asked; if
     * neither has the key, the result is false.
     */
    @Override
    @Transactional
    public boolean authenticateByAuthenticationKey(final String authenticationKey, final HttpSession session) {
        Assert.notNullOrEmpty(authenticationKey, "Authentication ticket uuid must be defined!");

        // First try to load RegularAuthTicket, then SecuFormTickets
        return Optional.ofNullable(authenticationTicketRepository.findByAuthenticationKey(authenticationKey))
                .map(ticket -> authenticateByAuthenticationTicket(ticket, session))
                .or(() -> secuFormSubmissionAuthTicketRepository
                        .findByAuthenticationKey(authenticationKey)
                        .map(ticket -> authenticationBySecuFormSubmissionAuthTicket(ticket, session)))
                .orElse(Boolean.FALSE);
    }

    /**
     * Returns false for an expired ticket. If the ticket's user no longer exists it throws
     * AuthenticationFailedException rather than returning false. The session's authorities come
     * only from the roles granted on the ticket, not from all of the user's roles.
     */
    private boolean authenticateByAuthenticationTicket(final IAuthenticationTicket authTicket,
                                                       final HttpSession session) {
        if (validateExpirationTimeStamp(authTicket.getExpirationTimestamp())) {
            return false;
        }
        Authentication authentication = prepareAuthentication(Optional.ofNullable(userManager.findUserByUuid(authTicket.getUserUuid()))
                .orElseThrow(() -> new AuthenticationFailedException(
                        "User with uuid '%s' cannot be found and there cannot be authenticated via ticket with uuid '%s'!".
                                formatted(authTicket.getUserUuid(), authTicket.getUuid()))), authTicket.getGrantedRoles(), session);

        log.debug("Authenticating principal '{}' by authentication ticket [{}]",
                Objects.toString(authentication.getPrincipal()), authTicket.getUuid());
        return true;
    }

    /**
     * Role names are turned into Role entities and handed to shrinkAuthoritiesOfUser, which
     * overrides the user's roles with them. Group configuration is merged only after that, then
     * the token goes into the security context and session, and finally the user's uuid is written
     * to the session. Callers get the same token that was stored.
     */
    private Authentication prepareAuthentication(final IUser user, final Set<String> grantedRoles,
                                                 final HttpSession session) {
        Authentication authentication = shrinkAuthoritiesOfUser(user, grantedRoles.stream()
                .map(this::findRoleByName)
                .map(IRole.class::cast)
                .collect(Collectors.toSet()));
        configManager.combineGroupConfigurations(user);
        setAuthenticationAndContextSecurity(authentication, session);
        provideUserUuidOnSession(user, session);
        return authentication;
    }

    /**
     * Returns true when the ticket has expired, which is why the callers return false on true. A
     * negative timestamp never expires; 0 counts as expired as soon as the current time is past 0.
     * Example: a timestamp of -1 gives false, and one a second in the past gives true.
     */
    private boolean validateExpirationTimeStamp(final long expirationTimestamp) {
        return expirationTimestamp >= 0 && expirationTimestamp < System.currentTimeMillis();
    }

    /**
     * Authenticates the ticket's sender with an empty role set, so the resulting token carries no
     * granted roles. The ticket then stores the SecuForm uuid it permits on the session, which
     * must happen after the authentication has been stored.
     */
    private boolean authenticationBySecuFormSubmissionAuthTicket(final SecuFormSubmissionAuthTicket authTicket,
                                                                 final HttpSession session) {
        if (validateExpirationTimeStamp(authTicket.getExpirationTimestamp())) {
            return false;
        }

        final Authentication authentication = prepareAuthentication(
                Optional.ofNullable(userManager.findUserByUuid(authTicket.getSenderUuid()))
                        .orElseThrow(() -> new AuthenticationFailedException(
                                "User with uuid '%s' cannot be found and there cannot be authenticated via ticket with uuid '%s'!".
                                        formatted(authTicket.getSenderUuid(), authTicket.getUuid()))),
                Set.of(), session);
        authTicket.providePermittedSecuFormUuidOnSession(session);
        log.debug("Authenticating SecuForm submitter '{}' by authentication ticket [{}]",
                Objects.toString(authentication.getPrincipal()), authTicket.getUuid());
        return true;
    }

    /**
     * Session attribute that both ticket paths and createAuthentication fill with the
     * authenticated user's uuid.
     */
    private void provideUserUuidOnSession(final IUser user, final HttpSession session) {
        session.setAttribute("dravanix.logged.in.user.uuid", user.getUuid());
    }

    /**
     * Unlike the ticket paths, this keeps the user's own roles and passes a null session to
     * AuthenticationHelper; the session is used only for the uuid attribute.
     */
    @Override
    public void createAuthentication(final IUser user, final HttpSession session) {
        final Authentication authentication = shrinkAuthoritiesOfUser(user, user.getRoles());
        configManager.combineGroupConfigurations(user);
        setAuthentication(authentication);
        provideUserUuidOnSession(user, session);

        log.info("Providing authentication for user with email '{}'[{}].", user.getEmail(), user.getUuid());
    }

    /**
     * Protected so a subclass can replace how authentication is stored; this variant passes the
     * session on, while setAuthentication passes null.
     */
    protected void setAuthenticationAndContextSecurity(Authentication auth, HttpSession session) {
        AuthenticationHelper.setAuthentication(auth, session);
    }

    protected void setAuthentication(Authentication auth) {
        AuthenticationHelper.setAuthentication(auth, null);
    }

    @Override
    public Set<String> calculateRolesLoggedInUserIsNotAllowedToAccess() {
        return SecurityUtil.calculateRolesUserIsNotAllowedToAccess(findLoggedInUser());
    }

    /**
     * Returns false without changes when nobody, or only the anonymous user, is logged in.
     * setPasswordOnUserObject throws on a password that fails the policy, so nothing below runs in
     * that case. The state is only raised to 40, never lowered, and the verification event fires
     * only for a user who has not logged in yet.
     */
    @Override
    @Transactional
    public boolean changePasswordOfLoggedInUser(final String newPassword) {
        IUser user = findLoggedInUser();
        boolean anonymousUser = isAnonymousUser(user);
        if (user != null && !anonymousUser) {
            setPasswordOnUserObject(user, newPassword);
            if (user.getState() < 40) {
                user.setState(40);
            }

            notifyAboutPasswordResetSuccessfulService.notifyAboutPasswordResetSuccessful(user);

            if (user.hasNotLoggedInYet()) {
                fireNewUserAccountVerification(user);
            }
            return true;
        }
        return false;
    }

    /**
     * Role names containing "config.group" are treated as modules and checked against license or
     * config and their module dependencies; a MissingDependencyException is rethrown as
     * IllegalStateException. Every other role must have all its role dependencies in the same set.
     * Example: if role X depends on Y and the set holds X but not Y, this throws "Missing Role
     * dependency: 'Y' for 'X'".
     */
    private void checkIfModulesAreEnabledInLicense(Set<IRole> roles) {
        roles.forEach(role -> {
            final String name = role.getName();
            Assert.notNull(name, "Name of role must be defined.");
            if (name.contains("config.group")) {
                try {
                    validateModuleDependencies(role, roles);
                } catch (MissingDependencyException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                Collection<String> dependencies = RoleUtil.getRoleDependencies(name);
                dependencies.stream()
                        .map(this::findRoleByName)
                        .filter(dependency -> !roles.contains(dependency))
                        .findAny()
                        .ifPresent(dependency -> {
                            throw new IllegalStateException(
                                    "Missing Role dependency: '" + dependency.getName() + "' for '" + name + "'");
                        });
            }
        });
    }

    /**
     * Returns false rather than throwing for an empty password, a null user or a user without a
     * stored hash; otherwise the password encoder compares the raw password with the hash.
     */
    private boolean checkPasswordOfDbUser(final IUser user, final String password) {
        if (StringUtils.isEmpty(password)) {
            return false;
        } else if (user == null) {
            return false;
        }

        String passwordHash = user.getPasswordHash();
        if (StringUtils.isEmpty(passwordHash)) {
            return false;
        }

        return passwordEncoder.matches(password, passwordHash);
    }

    /**
     * Returns false when no LDAP manager is set; otherwise the LDAP manager checks the username
     * and password carried by the token.
     */
    private boolean checkPasswordOfLdapUser(final IUser user, final String password) {
        if (ldapManager == null) {
            return false;
        }

        UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(user.getUsername(), password);
        boolean result = ldapManager.checkLdapAuthentication(token);
        return result;
    }

    @Override
    public boolean checkPasswordOfLoggedInUser(final String password) {
        return checkPasswordOfUser(findLoggedInUser(), password);
    }

    /**
     * LDAP users are checked only against LDAP and all other users only against the stored hash;
     * there is no fallback from one to the other.
     */
    protected boolean checkPasswordOfUser(IUser user, String password) {
        if (user == null) {
            return false;
        }

        if (user.isLdapUser()) {
            boolean checkPasswordOfLdapUser = checkPasswordOfLdapUser(user, password);
            if (!checkPasswordOfLdapUser) {
                log.debug("Password of ldap user [{}] invalid.", user.getUsername());
            }
            return checkPasswordOfLdapUser;
        } else {
            return checkPasswordOfDbUser(user, password);
        }
    }

    private void checkRoleForAuthority(final Role role) {
        if (StringUtils.isEmpty(role.getAuthority())) {
            throw new IllegalArgumentException("Authority of role must not be null or empty");
        }
    }

    /**
     * Returns without any check while the license is temporary. Groups whose names are in
     * GROUPS_FIXED_ROLES may hold only roles listed in the IUserGroup constant named "ROLES_" plus
     * the group name, read by reflection, so a group called GROUP_ADMIN is checked against
     * ROLES_GROUP_ADMIN. Fixed groups then get the required-role check, and all other groups get
     * the license and dependency check.
     */
    public void checkRoles(IUserGroup userGroup) {

        if (licenseManager.isLicenseTemporary()) {
            return;
        }

        final Set<IRole> roles = userGroup.getRoles();
        final List<String> fixedGroupNames = Arrays.asList(IUserGroup.GROUPS_FIXED_ROLES);
        final String name = userGroup.getName();
        if (fixedGroupNames.contains(name)) {
            roles.forEach(role -> {
                String roleName = role.getName();
                // The reflective lookup runs once per role in the group; the constant must exist
                // and be a String array for the cast to hold.
                String[] staticFieldValue = (String[]) ReflectionUtil.getStaticFieldValue(IUserGroup.class, "ROLES_" + name);

                boolean found = false;
                for (String fixedRoleName : staticFieldValue) {
                    if (roleName.equals(fixedRoleName)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    throw new IllegalArgumentException("Fixed Role User Groups cannot be changed! (" + name
                            + "). Illegal role added (" + roleName + ")");
                }
            });
        }

        if (userGroup.isFixedGroup()) {
            checkRolesForFixedGroup(roles, userGroup);
        } else {
            checkIfModulesAreEnabledInLicense(roles);
        }
    }

    /**
     * Each role named in the group's ROLES_ constant must be in the group, unless one of that
     * role's dependencies is a module role (prefix "config.group") that the group also lacks.
     * Example: a required role depending on a module absent from the group may be missing; a
     * required role whose dependencies are all present, or are not modules, throws
     * IllegalStateException.
     */
    private void checkRolesForFixedGroup(Set<IRole> roles, final IUserGroup userGroup) {
        for (String roleName : (String[]) ReflectionUtil.getStaticFieldValue(IUserGroup.class, "ROLES_" + userGroup.getName())) {
            IRole role = findRoleByName(roleName);
            if (!roles.contains(role)) {
                boolean allFixedRoles = true;

                for (String dependencyName : RoleUtil.getRoleDependencies(role.getName())) {
                    boolean contains = roles.contains(findRoleByName(dependencyName));
                    boolean moduleRole = dependencyName.startsWith("config.group");

                    if (!contains && moduleRole) {
                        allFixedRoles = false;
                        break;
                    }
                }

                if (allFixedRoles) {
                    throw new IllegalStateException("Missing required Role for fixed system user group! (" + roleName + ")");
                }
            }

        }
    }

    /**
     * Loads the user by uuid; an unknown uuid yields a null user and therefore false.
     */
    @Override
    public boolean checkValueMatchesCurrentPasswordOfUser(final String value, final String userUuid) {
        return checkPasswordOfUser(userManager.findUserByUuid(userUuid), value);
    }

    /**
     * Only users in state 40 may reset; an unknown email and any other state both give the same
     * IllegalArgumentException. The ticket is created before the notification so that its uuid can
     * be sent with it.
     */
    @Override
    @Transactional
    public void createAndSendPasswordResetTicket(String userEMail) {
        if (!passwordResetEnabled) {
            throw new IllegalArgumentException("Password reset not possible for '" + userEMail
                    + "', because reset passwords is globally disabled.");
        }

        IUser user = userManager.findUserByEmail(userEMail);
        if (user == null || user.getState() != 40) {
            throw new IllegalArgumentException("Only registered users are allowed to reset password.");
        }

        IProcessTicket ticket = processManager.createPasswordResetTicket(user);
        notifyAboutPasswordResetService.notifyAboutPasswordReset(user, ticket.getUuid());
    }

    /**
     * Unlike createAndSendPasswordResetTicket, this skips the global reset flag and the state
     * check, and sends the server-setup notification with the new ticket's uuid.
     */
    @Override
    @Transactional
    public void createPasswordResetTicketAndSendServerSuccessfulNotification(final String userEmail) {
        final IUser user = userManager.findUserByEmail(userEmail);
        final IProcessTicket ticket = processManager.createPasswordResetTicket(user);
        notifyAboutServerSetupSuccessfulService.notifyAboutServerSetupSuccess(user, ticket.getUuid());
    }

    /**
     * The order matters: groups are created with roles that must already exist, and both built-in
     * users are put into groups that must already exist.
     */
    @Override
    @Transactional
    public void initializeBasicSecurityEntitiesIfNotExisting() {
        this.initializeRolesIfNotExisting();
        this.initializeGroupsIfNotExisting();
        this.initializeSuperUserIfNotExisting();
        this.initializeAnonymousUserIfNotExisting();
    }

    /**
     * Each name is looked up and created only if missing, so repeated startups leave existing
     * roles untouched.
     */
    protected void initializeRolesIfNotExisting() {
        Set.of("ROLE_ADMIN", "ROLE_SENDER", "ROLE_RECEIVER", "ROLE_RECEIVER_ANONYMOUS",
                        "ROLE_UI_USER", "ROLE_SUBMITTER", "ROLE_SECUFORMS", "ROLE_ANONYMOUS",
                        "ROLE_USER_ADMIN", "ROLE_SHARES_CAN_CREATE", "ROLE_SHARES_CAN_INVITE",
                        "ROLE_SHARES_CAN_WRITE", "ROLE_SUBMITBOX_OWNER", "ROLE_OUTLOOK",
                        "ROLE_SENDER_EXTERNAL", "ROLE_SECUROOMS_USER", "ROLE_SECUROOMS_CREATOR",
                        "ROLE_SECUROOMS_SHARER", "ROLE_SECUFLOWS_ACCESS")
                .forEach(this::getOrCreateRole);
    }

    /**
     * GROUP_ROOT and GROUP_ANONYMOUS are created as fixed groups. The ranks are 0 to 3 for the
     * ordinary system groups, and Integer.MAX_VALUE keeps the anonymous group after all of them.
     */
    protected void initializeGroupsIfNotExisting() {
        Set.of(
                SystemGroupInitParams.create("GROUP_ROOT", IUserGroup.ROLES_GROUP_ROOT, true, 0),
                SystemGroupInitParams.create("GROUP_ADMIN", IUserGroup.ROLES_GROUP_ADMIN, false, 1),
                SystemGroupInitParams.create("GROUP_EMPLOYEE", IUserGroup.ROLES_GROUP_EMPLOYEE, false, 2),
                SystemGroupInitParams.create("GROUP_GUEST", IUserGroup.ROLES_GROUP_GUEST, false, 3),
                SystemGroupInitParams.create("GROUP_ANONYMOUS", IUserGroup.ROLES_GROUP_ANONYMOUS, true, Integer.MAX_VALUE))
                .forEach(this::initializeOrUpdateGroupIfNecessary);
    }

    /**
     * A missing group is created with its roles and then ranked, though updateRankIfNotSet only
     * applies the rank while the group's rank is still negative. An existing group is not
     * re-ranked; it only receives initial roles that were added to its definition later.
     */
    private void initializeOrUpdateGroupIfNecessary(final SystemGroupInitParams initParams) {
        if (Objects.isNull(userGroupManager.findUserGroupByName(initParams.getName()))) {
            // create system groups, so that the initial roles are set up
            updateRankIfNotSet(userGroupManager.getOrCreateGroupAndAssignRoles(initParams.getName(),
                    initParams.getRoles(), initParams.isFixedGroup(), true), initParams.getRank());
        } else {
            // add new initial roles to the existing fixed system group
            userGroupManager.persistNewInitialRolesOnFixedSystemGroups(initParams.getName(),
                    Arrays.asList(initParams.getRoles()));
        }
    }

    /**
     * The password is generated and used only for the save, never logged or returned.
     * saveUserWithNewPassword validates it against the policy, so a policy the generator cannot
     * satisfy makes startup fail with IllegalArgumentException.
     */
    protected void initializeAnonymousUserIfNotExisting() {
        if (Objects.isNull(userManager.findUserByUsername(USERNAME_ANONYMOUS))) {
            log.info("Creating initial anonymous user '{}'", USERNAME_ANONYMOUS);

            User user = new User(USERNAME_ANONYMOUS, EMAIL_ANONYMOUS, true);
            user.setFirstName(FIRST_NAME_ANONYMOUS);
            user.setLastName(LAST_NAME_ANONYMOUS);
            String password = generatePassword.generatePasswordAccordingToDefaultPasswordPolicy(20);

            user.setSuperUser(false);
            user.addGroup(userGroupManager.findUserGroupByName("GROUP_ANONYMOUS"));

            saveUserWithNewPassword(user, password);

            // The save is expected to give the user a default submit box; without one startup
            // stops, and otherwise the box is disabled so nothing can be submitted to this user.
            ISubmitBox defaultSubmitBox = user.getDefaultSubmitBox();
            if (defaultSubmitBox == null) {
                throw new StartupInitializerRuntimeException(
                        "Critical error creating '" + USERNAME_ANONYMOUS + "'. No default submit box present.");
            }

            defaultSubmitBox.setEnabled(false);
        }
    }

    /**
     * Same steps as for the anonymous user, but the super user starts in state 40, with language
     * "en" and in GROUP_ROOT. updateSuperUser later sets the real email and password.
     */
    protected void initializeSuperUserIfNotExisting() {
        if (Objects.isNull(userManager.findUserByUsername(USERNAME_SUPERUSER))) {
            log.info("Creating initial super user '{}'", USERNAME_SUPERUSER);

            User user = new User(USERNAME_SUPERUSER, DEFAULT_EMAIL_SUPERUSER, true);
            user.setLanguage("en");
            String password = generatePassword.generatePasswordAccordingToDefaultPasswordPolicy(20);

            user.setSuperUser(true);
            user.setState(40);
            user.addGroup(userGroupManager.findUserGroupByName("GROUP_ROOT"));

            saveUserWithNewPassword(user, password);

            ISubmitBox defaultSubmitBox = user.getDefaultSubmitBox();
            if (defaultSubmitBox == null) {
                throw new StartupInitializerRuntimeException(
                        "Critical error creating '" + USERNAME_SUPERUSER + "'. No default submit box present.");
            }

            defaultSubmitBox.setEnabled(false);
        }
    }

    @Override
    @Transactional
    public void createAndSendEmailUpdateTicket(UserDTO user, String userEmail) {
        // The config check comes before the null check, so with email changes disabled even a null
        // user gets the exception. Boolean.FALSE.equals treats a missing config value as allowed.
        if (Boolean.FALSE.equals(configManager.findValueBoolean("dravanix.email.modifiable"))) {
            throw new IllegalArgumentException("Email update not possible for '" + userEmail
                    + "', because update email is disabled.");
        }

        // A null user returns silently without creating a ticket.
        if (user == null) {
            return;
        }

        IProcessTicket ticket = processManager.createEmailUpdateTicket(user, userEmail);
        notifyAboutEmailUpdateService.notifyAboutEmailUpdate(user, ticket.getUuid());
    }

    /**
     * Deletes only the descriptors tied to the user's current public key hash, so
     * resetKeyPairOfUser must call it before resetEncryptionKeys changes that hash.
     */
    private void deleteAllAccessKeysByUser(final IUser user) {
        final int deleteByUserUuidAndPublicKeyHash = accessDescriptorRepository.deleteByUserUuidAndPublicKeyHash(
                user.getUuid(), user.getPublicKeyHash());
        log.info("Deleted all #{} access keys of user '{}'", deleteByUserUuidAndPublicKeyHash, user.getAddress());
    }

    /**
     * System groups are refused. Members are detached and the later groups' ranks are closed up
     * before the delete, while the deleted group still occupies its position in the rank-ordered
     * list.
     */
    @Override
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    public void deleteUserGroup(final String uuid) {
        var group = userGroupManager.findUserGroupByUuid(uuid);
        if (group.isSystemGroup()) {
            throw new IllegalArgumentException("This group can not be deleted, because it is a System Group");
        }

        removeUserGroupReferencesFromUser(group);
        increaseRanksAfterDeletingUserGroup(group);

        userGroupRepository.delete((UserGroup) group);
    }

    public List<IRole> findAllRoles() {
        return Collections.unmodifiableList(roleRepository.findAll());
    }

    /**
     * Takes the uuid from the user in the security context if it has one, otherwise from the
     * authentication retriever; a blank uuid gives null. The user is then reloaded from the
     * repository, so the result reflects stored data rather than the object held in the session,
     * and group configuration is merged into it.
     */
    @Override
    public IUser findLoggedInUser() {
        IUser user = loadLoggedInUserFromSecurityContext();

        String uuid;
        if (Objects.nonNull(user) && StringUtils.isNotBlank(user.getUuid())) {
            uuid = user.getUuid();
        }
        else {
            uuid = authenticationRetriever.retrieveAuthenticatedUserUuid()
                    .orElse(StringUtils.EMPTY);
        }

        final IUser dbUser = StringUtils.isNotBlank(uuid)
                ? userRepository.findByUuid(uuid)
                : null;
        if(dbUser != null) {
            configManager.combineGroupConfigurations(dbUser);
        }
        return dbUser;
    }

    @Override
    public List<IAccessDescriptor> findOldAccessKeysForUser(final String userUuid,
                                                            final String oldPublicKeyHash,
                                                            final int offset,
                                                            final int limit) {
        // A limit of -1 returns every matching descriptor; any other limit is passed with the
        // offset to an offset-based page request.
        if (limit == -1) {
            return accessDescriptorRepository.findAllByUserUuidAndPublicKeyHash(userUuid, oldPublicKeyHash);
        }
        return accessDescriptorRepository.findAllByUserUuidAndPublicKeyHash(userUuid, oldPublicKeyHash,
                new OffsetBasedPageRequest(offset, limit));
    }

    /**
     * Restricted is the default: no authenticated uuid, or a uuid without a stored user, both
     * yield true.
     */
    @Override
    public boolean hasRestrictedAccessOnUserGroups(final Authentication authentication) {
        return authenticationRetriever.retrieveAuthenticatedUserUuid(authentication)
                .map(uuid -> {
                    final IUser user = userRepository.findByUuid(uuid);
                    boolean restricted = true;
                    if(Objects.nonNull(user)) {
                        restricted = hasRestrictedAccessOnUserGroups(user);
                    }

                    return restricted;
                })
                .orElse(true);
    }

    /**
     * Users without ROLE_USER_ADMIN are always restricted. A user admin is restricted only when
     * the configured group list for that user is non-empty and the user is neither root nor admin.
     */
    @Override
    public boolean hasRestrictedAccessOnUserGroups(final IUser user) {
        if(!SecurityUtil.isUserInRole(user, "ROLE_USER_ADMIN")) {
            return true;
        }

        return !CollectionUtils.isEmpty(getGroupsUserHasRestrictedAccessOn(user));
    }

    /**
     * Union of every group that contains any role the logged-in user may not access; the set
     * removes groups reached through more than one role.
     */
    @Override
    public Set<IUserGroup> getGroupsLoggedInUserHasNoAccessOn() {
        final Set<String> roleNames = calculateRolesLoggedInUserIsNotAllowedToAccess();
        final Set<IUserGroup> groups = new HashSet<>();
        if (CollectionUtils.isNotEmpty(roleNames)) {
            roleNames.forEach(roleName -> groups.addAll(userGroupRepository.findAllByContainingRole(roleName)));
        }
        return groups;
    }

    @Override
    public Set<IUserGroup> getGroupsLoggedInUserHasRestrictedAccessOn() {
        final IUser user = findLoggedInUser();
        Assert.notNull(user, "Logged in user must be given to check group restriction");
        return getGroupsUserHasRestrictedAccessOn(user);
    }

    /**
     * The config value is read for this user and cast to a String array of group uuids. An empty
     * array, or a root or admin user, yields an empty set, which hasRestrictedAccessOnUserGroups
     * reads as unrestricted.
     */
    private Set<IUserGroup> getGroupsUserHasRestrictedAccessOn(IUser user) {
        // retrieve uuids of groups to hide
        final String[] groupUuids = (String[]) configManager.findValueOnPropertyHolder(
                "dravanix.userAdmin.restrict.groups", user);

        if(groupUuids.length == 0 || SecurityUtil.isRootUser(user) || SecurityUtil.isAdmin(user)) {
            return new HashSet<>();
        }

        return Arrays.stream(groupUuids)
                .map(userGroupManager::findUserGroupByUuid)
                .collect(Collectors.toSet());
    }

    @Override
    public Role findRoleByName(String roleName) {
        return (Role) roleRepository.findByAuthority(roleName);
    }

    /**
     * Always throws; the operation is expected to be served by a service method rather than by
     * this manager.
     */
    @Override
    public UserInfoDTO findUserInfoByUuid(final String userUuid) {
        throw new UnsupportedOperationException("This method is just a service method. It cannot be called directly on the manager.");
    }

    @Override
    public List<IUser> findUsersByUserGroup(IUserGroup userGroup) {
        return userRepository.findAllByGroupsNameEquals(userGroup.getName());
    }

    /**
     * The address search is case-insensitive and returns at most 200 users.
     */
    @Override
    public List<IUser> findUsersByUserGroupSearchByPattern(IUserGroup userGroup, String searchPattern) {
        return userRepository.findAllByGroupsNameEqualsAndAddressContainingIgnoreCase(userGroup.getName(), searchPattern,
                Pageable.ofSize(200));
    }

    private void fireSignUpRequested(IUser user) {
        publishServerEvent(new SignUpRequestedEvent(user, request));
    }

    /**
     * Overload of fireSignUpRequested that publishes a NewUserAccountCreatedFromDeliveryEvent
     * carrying the delivery share, not a SignUpRequestedEvent.
     */
    private void fireSignUpRequested(User user, IDeliveryShare deliveryShare) {
        publishServerEvent(new NewUserAccountCreatedFromDeliveryEvent(user, deliveryShare, request));
    }

    private void fireNewUserAccountVerification(IUser user) {
        publishServerEvent(new NewUserAccountVerificationEvent(user, request));
    }

    private void publishServerEvent(final Object event) {
        serverEventPublisher.publishEvent(event);
    }

    /**
     * Collects direct dependents from three sources (role dependents, module dependents from the
     * module config, role dependents for the module) and then recurses into each of them. Example:
     * if A has dependent B and B has dependent C, the result for A is {B, C}. Recursion ends only
     * if the dependency graph has no cycles; a cycle keeps it recursing.
     */
    protected Set<String> getAllModuleAndRoleDependents(final String parentRole) {
        Set<String> dependents = new HashSet<>();

        Optional.ofNullable(getRoleDependents(parentRole)).ifPresent(dependents::addAll);
        Optional.ofNullable(moduleConfigManager.getAllModuleDependents(parentRole)).ifPresent(dependents::addAll);
        dependents.addAll(RoleUtil.getRoleDependentsForModule(parentRole));

        // The recursive results are collected into a new set before addAll runs, so dependents is
        // not changed while it is being streamed.
        dependents.addAll(dependents.stream().flatMap(dependent -> getAllModuleAndRoleDependents(dependent).stream())
                .collect(Collectors.toSet()));

        return dependents;
    }

    @Override
    public String getLoggedInUsername() {
        return AuthenticationHelper.getLoggedInUsername();
    }

    /**
     * Looks the role up by authority and registers a new one only if none exists; registerRole
     * rejects roles without an authority.
     */
    @Override
    @Transactional
    public Role getOrCreateRole(String roleName) {
        Role role = findRoleByName(roleName);
        if (role == null) {
            log.info("Creating role with name {}", roleName);

            role = RoleUtil.createRoleWithName(roleName);
            registerRole(role);
        }
        return role;
    }

    /**
     * Protected so a subclass can supply different role dependents to
     * getAllModuleAndRoleDependents.
     */
    protected List<String> getRoleDependents(final String name) {
        return RoleUtil.getRoleDependents(name);
    }

    /**
     * Despite the name, this lowers by one the rank of every group after the deleted one. Example:
     * with ranks 0 to 4 and rank 2 deleted, the groups at positions 3 and 4 become ranks 2 and 3.
     * It relies on each group's list position equalling its rank and on both queries returning the
     * same number of groups.
     */
    private void increaseRanksAfterDeletingUserGroup(final IUserGroup deletedGroup) {
        final int rank = deletedGroup.getRank();
        final List<IUserGroup> groups = userGroupManager.findAllGroupsOrderedByRank()
                .subList(rank + 1, userGroupManager.findAllGroups().size());
        groups.forEach(group -> group.setRank(group.getRank() - 1));
    }

    /**
     * Reloads the stored user and changes only that copy; users whose type does not implement
     * ITfaHolder are not changed and only a warning is logged.
     */
    @Override
    @Transactional
    public void setTfaObligationOnUserAndSave(final IUser user, final boolean tfaObligated) {
        final IUser storedUser = userManager.findUserByUuid(user.getUuid());
        if(storedUser instanceof ITfaHolder tfaHolder) {
            tfaHolder.setTfaObligated(tfaObligated);
            userManager.saveUser(storedUser);
        }
        else {
            log.warn("Can not set tfa obligated to {} for user {}", tfaObligated, user.getEmail());
        }
    }

    @Override
    public boolean isAccountCleanupEnabled() {
        // True as soon as one group has the account-cleanup property set to true.
        return userGroupRepository.countAllByPropertiesKeyAndValue("dravanix.account.cleanup.group.enabled",
                true) > 0;
    }

    protected boolean isAnonymousUser(final IUser user) {
        return SecurityUtil.isAnonymousUser(user);
    }

    /**
     * Tries the identifier as email, then as username, then as uuid, and returns false if none
     * matches.
     */
    @Override
    public boolean isE2EAccount(String user) {
        Assert.notNullOrEmpty(user, "The user must not be null or empty!");
        IUser foundUser = userManager.findUserByEmail(user);
        if (foundUser == null) {
            foundUser = userManager.findUserByUsername(user);
        }
        if (foundUser == null) {
            foundUser = userRepository.findByUuid(user);
        }
        if (foundUser == null) {
            return false;
        }
        return foundUser.isE2eEnabled();
    }

    @Override
    public boolean isEmailAddressAlreadyInUse(String emailAddress) {
        return userRepository.countByAddress(emailAddress) > 0;
    }

    /**
     * SAML users are never forced. Otherwise a force date of 0 means not forced; with a positive
     * date the user is forced when the current login date is 0 or at or after it. Example: force
     * date 1000 and current login 1200 gives true; current login 900 gives false.
     */
    @Override
    public boolean isForcedToSetNewPassword(IUser user) {
        Assert.notNull(user, USER_MUST_BE_GIVEN + " to set new password");

        boolean forced = false;
        long forceNewPasswordDate = user.getForceNewPasswordDate();
        if (user.isSamlUser()) {
            return false;
        }
        if (forceNewPasswordDate > 0) {
            long currentLoginDate = user.getCurrentLoginDate();
            if (currentLoginDate == 0 || currentLoginDate >= forceNewPasswordDate) {
                log.info(
                        "New password is forced for user '{}'. Current login date is '{}'; force new password date is {}",
                        user.getEmail(), currentLoginDate, forceNewPasswordDate);
                forced = true;
            }
        }

        return forced;
    }

    @Override
    public boolean isLDAPUser(final String username) {
        IUser user = userRepository.findByUsername(username);

        if (user == null) {
            return false;
        }

        return user.isLdapUser();
    }

    @Override
    public boolean isUsernameAlreadyInUse(String username) {
        return userRepository.countByUsername(username) > 0;
    }

    @Override
    public IUser loadLoggedInUserFromSecurityContext() {
        return AuthenticationHelper.getLoggedInUser();
    }

    /**
     * A name that passes email validation is looked up by email, anything else by username; the
     * wrapper keeps the name exactly as it was typed.
     */
    public UserDetails loadUserByUsername(final String username) {
        User user;
        if (ValidationUtil.isEmailValid(username)) {
            user = (User) userManager.findUserByEmail(username);
        } else {
            user = (User) userManager.findUserByUsername(username);
        }

        if (user == null) {
            throw new UsernameNotFoundException("No user with name [" + username + "] found in DRAVANIX user database!");
        }

        return new UserDetailsWrapper(user, username);
    }

    /**
     * Reloads the user, merges group configuration, and replaces the context authentication with a
     * token whose credentials are empty and whose authorities are the user's current ones; no
     * session is updated.
     */
    @Override
    public void refreshAuthoritiesForLoggedInUser() {
        final User user = (User) findLoggedInUser();
        configManager.combineGroupConfigurations(user);
        // Set authentication in current request context
        setAuthentication(new UsernamePasswordAuthenticationToken(user, "", user.getAuthorities()));
    }

    /**
     * Keeps the principal and credentials of the current authentication and takes the roles from
     * the freshly loaded user; roles that are not Role instances are dropped from the new token.
     */
    @Override
    public void refreshRolesForLoggedInUser() {
        // Setting new authentication with updated roles
        SecurityContext context = SecurityContextHolder.getContext();
        Object principal = context.getAuthentication().getPrincipal();
        Object credentials = context.getAuthentication().getCredentials();
        IUser user = findLoggedInUser();
        List<Role> roles = user.getRoles().stream().filter(Role.class::isInstance).map(Role.class::cast)
                .collect(Collectors.toList());
        setAuthentication(new UsernamePasswordAuthenticationToken(principal, credentials, roles));

        log.debug("Refreshed authentication context for logged in user '{}'", user.getUuid());
    }

    /**
     * Refuses users who already have end-to-end encryption enabled, so this registers a first key
     * pair only. The keys, released access descriptors and activated memberships are set up before
     * the activation notification is sent.
     */
    @Override
    @Transactional
    public void registerKeyPairForLoggedInUser(final KeyPairDTO keyPairDTO) throws CannotChangeKeyPairException {
        IUser user = findLoggedInUser();
        Assert.notNull(user, "No logged in user on which the key pair can be set!");
        if (user.isE2eEnabled()) {
            throw new CannotChangeKeyPairException(
                    "User already has a SecuPass. User should change SecuPass instead of a registering a new one to avoid data loss!");
        }
        registerKeysOnUserAndCreateReleaseableAccessDescriptors(user, keyPairDTO.getPublicKeyAsPEM(),
                keyPairDTO.getEncryptedPrivateKey(), keyPairDTO.getSecuPassGenerationSalt());
        notifyAboutSecuPassActivatedService.notifyAboutSecuPassActivated(user);
    }

    /**
     * Replaces public key, encrypted private key and salt, turns end-to-end encryption on and
     * saves through the user manager.
     */
    @Override
    @Transactional
    public void registerKeysOnUser(IUser user, final String publicKey, final String encryptedPrivateKey,
                                   final String saltBase64Encoded) throws CannotChangeKeyPairException {
        user.setPublicKey(publicKey);
        user.setPrivateKey(encryptedPrivateKey);
        user.setSecuPassGenerationSalt(saltBase64Encoded);
        user.setE2eEnabled(true);

        userManager.saveUser(user);
        log.info("Registered new keypair for user '{}'", user.getEmail());
    }

    /**
     * Only the encrypted private key and salt change; the public key and the end-to-end flag stay
     * as they are.
     */
    @Override
    @Transactional
    public void updateEncryptedPrivateKey(final IUser user, final String encryptedPrivateKey, final String salt) {
        user.updatePrivateKey(encryptedPrivateKey);
        user.updateSecuPassGenerationSalt(salt);
        userManager.saveUser(user);
        log.info("Updated encrypted private key and salt for user '{}'", user.getEmail());
    }

    @Override
    @Transactional
    public void registerKeysOnUserAndCreateReleaseableAccessDescriptors(IUser user, final String publicKey,
                                                                        final String encryptedPrivateKey,
                                                                        final String saltBase64Encoded)
            throws CannotChangeKeyPairException {
        // The keys are saved first so that the encryption manager works with the new public key
        // when creating descriptors, and pending share memberships are activated only after that.
        registerKeysOnUser(user, publicKey, encryptedPrivateKey, saltBase64Encoded);

        encryptionManager.createReleasableAccessDescriptors(user);
        log.info("Created secupass for user '{}' and released access descriptors", user.getAddress());
        shareManager.activatePendingMembershipsAndNotifyCreators(user.getUuid());
    }

    @Override
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    public void registerNewUser(IUser user, String password, final boolean anonymousSignUp) {
        // A user that already has a uuid counts as an update: the email must be unchanged and the
        // passed user must still be marked automatically generated. Since the flag is cleared
        // before saving, a second registration of the same user is rejected. Users without a uuid
        // are prepared for self sign-up instead.
        if (StringUtils.isNotEmpty(user.getUuid())) {
            // User is existing, registration is a update process
            IUser existingUser = userRepository.findByUuid(user.getUuid());
            if (!user.getEmail().equals(existingUser.getEmail())) {
                throw new IllegalArgumentException(
                        "Email has been modified -> E-mail may not be changed during registration process!");
            }

            if (!user.isAutomaticallyGenerated()) {
                throw new IllegalArgumentException("User already exists -> Registration is only allowed once!");
            }

            if (!existingUser.getEmail().equals(user.getEmail())) {
                throw new IllegalArgumentException(
                        "User already exists -> E-mail may not be changed during registration process!");
            }
        } else {
            userManager.prepareUserObjectForSelfSignUp(user, anonymousSignUp);
        }

        // Password validation happens here, before any activation mail or event, so a rejected
        // password leaves nothing sent.
        setPasswordOnUserObject(user, password);

        if (!anonymousSignUp) {
            // Create E-mail activation key if this is a "real" signup (no automated user)
            userManager.setActivationKeyInUser(user);

            // User should not be enabled until verification
            user.setEnabled(false);

            // Notify User
            notifyAboutUserActivationService.notifyAboutUserActivation(user);
            fireSignUpRequested(user);
        }

        // Cleared on both paths, which is what makes the "registration is only allowed once" check
        // above fail on a later attempt.
        user.setAutomaticallyGenerated(false);
        userManager.saveUser(user);

        log.info("Registering new user '{}'.", user.getEmail());
    }

    @Override
    @Transactional
    public void registerRole(final Role role) {
        checkRoleForAuthority(role);

        log.debug("Registering role '{}'", role.getName());
        roleRepository.save(role);
    }

    /**
     * Looks only at module roles listed in NON_CUSTOMIZABLE_MODULES. It loops over a copy, so
     * removeRole does not disturb the loop, but validation reads the group's live role set, so a
     * module removed earlier counts as missing for modules checked later. License or config
     * failures surface as IllegalArgumentException from validateModuleDependencies; only
     * MissingDependencyException is caught here.
     */
    private void removeInvalidModuleRoles(final IUserGroup userGroup) {
        // It could happen, that a user group contains module roles, which are not allowed
        // due to missing dependencies from the corresponding module
        // => remove them during role update-process
        final Set<IRole> roles = new HashSet<>(userGroup.getRoles());
        roles.forEach(role -> {
            final String name = role.getName();
            if (name.contains("config.group") &&
                    Module.NON_CUSTOMIZABLE_MODULES.contains(name)) {
                try {
                    validateModuleDependencies(role, userGroup.getRoles());
                } catch (MissingDependencyException e) {
                    log.warn("There are dependency issues with this module, trying to remove it", e);
                    userGroup.removeRole(role);
                }
            }

        });
    }

    /**
     * The caller must pass a User entity because of the cast. If the affected user is the one
     * logged in, the security context is refreshed before saving so that the removed group's
     * authorities no longer apply.
     */
    @Override
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    public void removeUserFromUserGroup(IUserGroup userGroup, IUser user) {
        final User userEntity = (User) user;
        userEntity.removeGroup(userGroup);

        if (findLoggedInUser().equals(user)) {
            refreshAuthoritiesForLoggedInUser();
        }

        userRepository.save((User) user);

        log.info("Removed user '{}' from group '{}'", userEntity.getEmail(), userGroup.getName());
    }

    /**
     * Each member is detached and saved one at a time, with one log line per user.
     */
    private void removeUserGroupReferencesFromUser(final IUserGroup group) {
        final List<IUser> users = findUsersByUserGroup(group);
        if (users != null) {
            for (IUser user : users) {
                user.removeGroup(group);
                userRepository.save((User) user);
                log.info("Removed user '{}' from group '{}'", user.getEmail(), group.getName());
            }
        }
    }

    /**
     * Each user goes through removeUserFromUserGroup, so the logged-in user's authorities are
     * refreshed as soon as that user is reached.
     */
    @Override
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    public void removeUsersFromUserGroup(IUserGroup userGroup, List<IUser> users) {
        users.forEach(user -> removeUserFromUserGroup(userGroup, user));

    }

    @Override
    @Transactional
    public void resetKeyPairOfUser(IUser user) {
        Assert.notNull(user, "User must not be null or empty.");

        // Deactivate share memberships affected by the reset
        final Set<IShareMembership> shareMembershipsAffectedByKeyPairReset = getShareMembershipsAffectedByKeyPairReset(
                user);
        log.info(
                "Found #{} ShareMemberships that were either owned by the user or that are pending and "
                        + "that are therefore not valid any more due to SecuPass reset of user '{}'. "
                        + "Changing their state to STATE_DEACTIVATED!",
                shareMembershipsAffectedByKeyPairReset.size(), user.getEmail());
        shareMembershipsAffectedByKeyPairReset.forEach(membership -> {
            // The log line above calls state 40 STATE_DEACTIVATED for memberships.
            membership.setState(40);
            shareMembershipRepository.save((ShareMembership) membership);
        });

        // Deal with pending deliveries
        final Set<IDelivery> deliveries = deliveryNoCycleManager
                .findRedistributablePendingEncryptedDeliveriesForUser(user.getUuid());
        log.info(
                "Found #{} deliveries that were owned by user '{}' and that were subject to be released. "
                        + "SecuPass of the user is reset and therefore the deliveries' state is "
                        + "changed to STATE_UNENCRYPTABLE_FOR_SENDER!",
                deliveries.size(), user.getEmail());
        deliveries.forEach(delivery -> {
            // The log line above calls state 45 STATE_UNENCRYPTABLE_FOR_SENDER for deliveries.
            delivery.setState(45);
            deliveryRepository.save((Delivery) delivery);
        });

        // Delete AccessDescriptors generated with old public key from database
        this.deleteAllAccessKeysByUser(user);

        // Delete key pair in user
        user.resetEncryptionKeys();
        userRepository.save((User) user);

        log.info("Reset keypair of user '{}'. New public key hash is : '{}'.", user.getEmail(),
                user.getPublicKeyHash());
    }

    /**
     * Combines owner memberships in encrypted shares with pending redistributable memberships
     * created by the user; the set drops a membership found by both queries.
     */
    private Set<IShareMembership> getShareMembershipsAffectedByKeyPairReset(IUser user) {
        // Share Memberships that are owned by the user
        final List<IShareMembership> shareMembershipsCreatedByTheUser = shareMembershipRepository
                .findAllByShareMemberUuidAndIsOwnerTrue(user.getUuid());
        // Only keep the memberships belonging to shares that are encrypted
        final Set<IShareMembership> shareMembershipsAffectedByKeyPairReset = new HashSet<>();

        shareMembershipsCreatedByTheUser.stream()
                .filter(membership -> shareRepository.findByShareMembershipsContaining(membership).isEncrypted())
                .forEach(shareMembershipsAffectedByKeyPairReset::add);

        // Pending Share Memberships that were created by the user
        shareMembershipsAffectedByKeyPairReset
                .addAll(shareMembershipRepository.findAllByCreatedByAndRedistributableAndPendingE2E(user.getUuid()));
        return shareMembershipsAffectedByKeyPairReset;
    }

    @Override
    @Transactional
    public void resetKeyPairOfUser(final String userUuid) {
        // Loads the user by uuid and runs the reset; an unknown uuid fails the not-null assertion
        // in resetKeyPairOfUser.
        this.resetKeyPairOfUser(userRepository.findByUuid(userUuid));
    }

    /**
     * Looks in the database, then LDAP. If both fail and the unknown-user sign-up setting is
     * explicitly false, a new RecipientNotFoundException replaces the lookup one; otherwise
     * (including when the setting is missing) a user is created for the delivery and the delivery
     * sign-up event fires.
     */
    @Override
    @Transactional
    public IUser resolveOrRegisterUserForDelivery(String userIdentifier, IDeliveryShare deliveryShare)
            throws RecipientNotFoundException {
        RecipientNotFoundException e = null;
        IUser user = null;
        try {
            user = resolveUserFromDatabaseOrLdap(userIdentifier);
        } catch (RecipientNotFoundException notFound) {
            // User not present in DB or LDAP
            e = notFound;
        }
        if (user == null) {
            if (Boolean.FALSE.equals(configManager.findValueBoolean("dravanix.signUp.unknown.user"))) {
                // not allowed to create new user
                e = new RecipientNotFoundException(userIdentifier,
                        "Could not resolve recipient with identifier [" + userIdentifier + "]!");
            } else {
                // create new user
                user = userManager.createUserForDelivery(userIdentifier);
                fireSignUpRequested((User) user, deliveryShare);
            }
        }

        // Reached with a null user only when creation was not allowed, so the exception is always
        // set there.
        if (user == null && e != null) {
            throw e;
        } else {
            return user;
        }
    }

    /**
     * Uses the shared resolution logic with a creation function for dataroom invitation sign-ups;
     * any failure of that function is rethrown.
     */
    @Override
    @Transactional
    public IUser resolveOrRegisterUserForDataroomInvitationSignUp(final String userIdentifier) throws Exception {
        return resolveOrRegisterUser(userIdentifier,
                ((CheckedFunction1<String, IUser> & Serializable) given -> userManager.createUserForDataroomInvitationSignUp(given)));
    }

    /**
     * Same flow as resolveOrRegisterUserForDelivery, but user creation is passed in and any
     * creation failure is kept and rethrown as the result instead of returning null.
     */
    private IUser resolveOrRegisterUser(String userIdentifier, CheckedFunction1<String, IUser> createUserFunction)
            throws Exception {
        Exception e = null;
        IUser user = null;

        try {
            user = resolveUserFromDatabaseOrLdap(userIdentifier);
        } catch (RecipientNotFoundException notFound) {
            // User not present in DB or LDAP
            e = notFound;
        }

        if (user == null) {
            if (Boolean.FALSE.equals(configManager.findValueBoolean("dravanix.signUp.unknown.user"))) {
                // not allowed to create new user
                e = new RecipientNotFoundException(userIdentifier,
                        "Could not resolve recipient with identifier [" + userIdentifier + "]!");
            } else {
                // create new user
                try {
                    user = createUserFunction.apply(userIdentifier);
                } catch (Throwable t) {
                    e = (Exception) t;
                }
            }
        }

        if (user == null && e != null) {
            throw e;
        } else {
            return user;
        }
    }

    /**
     * An identifier that is not a valid email is tried as a username and then as a uuid; a valid
     * email is tried only as an address. Example: "jdoe" is found by username, while a uuid string
     * first misses the username lookup and is then found by uuid.
     */
    @Override
    public IUser resolveUserFromDatabase(final String identifier) throws RecipientNotFoundException {
        if (!ValidationUtil.isEmailValid(identifier)) {
            // try to find user via username or uuid
            IUser userByUsername = userRepository.findByUsername(identifier);
            if (userByUsername != null) {
                return userByUsername;
            }

            IUser userByUuid = userRepository.findByUuid(identifier);
            if (userByUuid == null) {
                throw new RecipientNotFoundException(identifier,
                        "Could not resolve recipient with username [" + identifier + "]!");
            }

            log.debug("Resolved user {} [{}] by identifier '{}'", userByUuid.getEmail(), userByUuid.getUuid(), identifier);

            return userByUuid;
        } else {
            // try to find user via e-mail address
            IUser user = userRepository.findByAddress(identifier);
            if (user == null) {
                throw new RecipientNotFoundException(identifier,
                        "Could not resolve recipient with e-mail [" + identifier + "]!");
            }

            log.debug("Resolved user {} [{}] by e-mail identifier '{}'", user.getEmail(), user.getUuid(), identifier);

            return user;
        }
    }

    /**
     * Any exception from the database lookup is logged and swallowed so that LDAP gets a chance;
     * only when both come up empty is RecipientNotFoundException thrown.
     */
    @Override
    public IUser resolveUserFromDatabaseOrLdap(final String userIdentifier) throws RecipientNotFoundException {
        IUser user = null;
        try {
            user = resolveUserFromDatabase(userIdentifier);
        } catch (Exception e) {
            log.info("User '{}' is no DB User {}", userIdentifier, e.toString());
        }

        if (user == null) {
            try {
                user = ldapManager.mapUserFromLdap(userIdentifier);
            } catch (Exception e) {
                log.info("User '{}' was not found in LDAP {}", userIdentifier, e);
            }
        }

        if (user == null) {
            throw new RecipientNotFoundException(userIdentifier,
                    "Recipient not found in Database and Ldap Connections: [" + userIdentifier + "]");
        }

        return user;
    }

    /**
     * Saves without the authority check that registerRole applies.
     */
    @Override
    @Transactional
    public void saveRole(final Role role) {
        roleRepository.save(role);
    }

    @Override
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    public IUserGroup saveUserGroup(final IUserGroup userGroup) {
        // only one update of a group possible per time to avoid concurrent ranks
        synchronized (USER_GROUP_SAVE_LOCK) {
            // Role checks run under the lock, so a group that fails them is never saved.
            checkRoles(userGroup);

            if (userGroup.getRank() < 0) {
                // new rank is the number of existing customizable groups
                int currentMaxRank = userGroupRepository
                        .findAllCustomizableGroupsNotContainingGivenRoles(new HashSet<>()).size();
                userGroup.setRank(currentMaxRank);
            }

            userGroupRepository.save((UserGroup) userGroup);
        }
        return userGroup;
    }

    /**
     * updateUserGroupRoles removes from the passed set every role the group already had, so roles
     * must be mutable (an immutable set such as Set.of throws) and the log lines show only the
     * roles that were added.
     */
    @Override
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    public IUserGroup saveUserGroup(IUserGroup userGroup, Set<IRole> roles) {
        updateUserGroupRoles(userGroup, roles);

        final Optional<String> optional = authenticationRetriever.retrieveAuthenticatedUserUuid();
        if (optional.isPresent()) {
            log.info("The user with the id '{}' saved the features '{}' for the user group '{}'", optional.get(), roles,
                    userGroup.getName());
        } else {
            log.info("An unknown user saved the features '{}' for the user group '{}'", roles, userGroup.getName());
        }
        return saveUserGroup(userGroup);
    }

    /**
     * The flag is handed to the user manager, which decides what "a group is assigned" means; the
     * user is returned as passed.
     */
    @Override
    @Transactional
    public IUser saveUserInitiatedByAdmin(IUser user, boolean makeSureAGroupIsAssigned) {
        userManager.saveUser(user, makeSureAGroupIsAssigned);

        return user;
    }

    @Override
    @Transactional
    public IUser saveUserInitiatedByAdmin(IUser user) {
        return saveUserInitiatedByAdmin(user, true);
    }

    @Override
    @Transactional
    public IUser saveUserInitiatedByAdminWithNewPassword(IUser user, String newPassword) {
        return saveUserInitiatedByAdminWithNewPassword(user, newPassword, true);
    }

    @Override
    @Transactional
    public IUser saveUserInitiatedByAdminWithNewPassword(IUser user, String newPassword,
                                                         final boolean makeSureAGroupIsAssigned) {
        // The state is read before it is overwritten with 40, so the registration trigger below
        // fires only for users who were not yet in state 40.
        final int state = user.getState();

        setPasswordOnUserObject(user, newPassword);
        user.setAutomaticallyGenerated(false);
        user.setState(40);

        userManager.saveUser(user, makeSureAGroupIsAssigned);

        // SecuTransfer
        if (state != 40) {
            // UUID.fromString throws IllegalArgumentException for a malformed uuid, and an email
            // that cannot be parsed throws the exception below, in both cases after the user was
            // already saved within this transaction.
            this.secutransferUsers.trigger(
                    SecuTransferUserRegisteredDueToSavedByAdmin.now(
                            SecutransferUserId.from(UUID.fromString(user.getUuid())),
                            SecutransferUserEmail.from(user.getEmail()).getOrElseThrow(() -> new IllegalArgumentException(
                                    "Could not parse valid secutransfer user email from %s!".formatted(
                                            user.getEmail())))));
        }

        return user;
    }

    @Override
    @Transactional
    public IUser saveUserWithNewPassword(IUser user, String newPassword) {
        // The policy is checked before setPasswordOnUserObject checks it again, so a bad password
        // here gets a message that includes the regex but not the user's address.
        if (!isPasswordValid(newPassword)) {
            throw new IllegalArgumentException("Password did not match the password policy: " + getPasswordRegex());
        }

        setPasswordOnUserObject(user, newPassword);
        return userManager.saveUser(user);
    }

    @Override
    @Transactional
    public void savePhoneForUser(final IUser user, final String phone) {
        final User userEntity = (User) user;
        userEntity.setPhone(phone);
        userRepository.save(userEntity);
    }

    /**
     * Both the logged-in user and that user's email must be present, otherwise the assertions
     * throw before any notification is sent.
     */
    @Override
    @Transactional
    public void sendUserCreatedNotificationToLoggedInUser() {
        final IUser user = findLoggedInUser();
        Assert.notNull(user, "There is no user currently logged in.");

        Assert.notNull(user.getEmail(), "The recipient has no email address.");

        notifyAboutAccountCreatedService.notifyAboutAccountCreated(user);
    }

    @Override
    @Transactional
    public void sendUserDataNotification(IUser user) {
        Assert.notNull(user, "user must not be null.");
        Assert.notNull(user.getEmail(), "Users e-mail address must not be null.");

        // A password-reset ticket is created so its uuid can go out with the user-data
        // notification.
        IProcessTicket ticket = processManager.createPasswordResetTicket(user);
        notifyAboutUserDataService.notifyAboutUserData(user, ticket.getUuid());
    }

    @Override
    @Transactional
    public void setForceNewPasswordDateOnUserAndSave(IUser user, long date) {
        Assert.notNull(user, USER_MUST_BE_GIVEN);
        // Only non-negative timestamps are allowed; 0 means not forced in
        // isForcedToSetNewPassword, so saving 0 clears the obligation.
        Assert.notNegative(date, "A valid timestamp must be given for new password date!");

        User userEntity = (User) user;
        user.setForceNewPasswordDate(date);

        log.info("Forcing new password for user '{}' to timestamp {}", user.getAddress(), date);

        userRepository.save(userEntity);
    }

    /**
     * An unsupported language falls back to the configured email template language. The entity is
     * changed but not saved here; setLanguageOnUserAndSave does the save.
     */
    @Override
    public IUser setLanguageOnUser(final IUser user, String language) {
        final User userEntity = (User) user;
        if (!i18nLanguageResolver.isLanguageSupported(language)) {
            language = configManager.findValueString("dravanix.notification.template.email.language");
        }

        userEntity.setLanguage(language);

        log.debug("Language '{}' set for user '{}'", language, userEntity.getEmail());

        return userEntity;
    }

    @Override
    @Transactional
    public void setLanguageOnUserAndSave(String userUuid, String language) {
        final IUser user = userRepository.findByUuid(userUuid);
        if (user == null) {
            throw new IllegalArgumentException("User with uuid '" + userUuid + "' does not exist! Language could not be saved!");
        }

        final IUser updatedUser = setLanguageOnUser(user, language);

        userRepository.save((User) updatedUser);
    }

    /**
     * Allowed only while isForcedToSetNewPassword is true. The new password goes to the user
     * returned by findLoggedInUser, not to the passed object, so the passed user is expected to be
     * the logged-in one; the force date is then reset to 0 on the passed user.
     */
    @Override
    @Transactional
    public void setNewPasswordOnForcedUserAndSave(IUser user, String newPassword) {
        Assert.notNull(user, USER_MUST_BE_GIVEN);
        Assert.notNullOrEmpty(newPassword, "New password must be given!");

        User userEntity = (User) user;

        boolean forcedNewPassword = isForcedToSetNewPassword(userEntity);

        if (forcedNewPassword) {
            log.info("Forcing new password for user '{}'", user.getEmail());

            changePasswordOfLoggedInUser(newPassword);
            userEntity.setForceNewPasswordDate(0);

            userRepository.save(userEntity);
            return;
        }

        throw new IllegalArgumentException(
                "The user [" + userEntity.getUuid() + "] is not forced to set a new password now!");
    }

    /**
     * A blank password gets its own message; any other password rejected by the validator gets a
     * message naming the user and the regex. Only the encoder's hash is stored, never the raw
     * password.
     */
    @Override
    public void setPasswordOnUserObject(IUser user, String password) {
        if (!isPasswordValid(password)) {
            if (StringUtils.isBlank(password)) {
                throw new IllegalArgumentException("Password must not be null or empty!");
            }

            throw new IllegalArgumentException("Can not set password for user " + user.getAddress() + " [" + user.getUuid()
                    + "] since given password does not match given pattern " + getPasswordRegex());
        }
        user.setPasswordHash(passwordEncoder.encode(password));
    }

    @Override
    public boolean isPasswordValid(final String password) {
        return validatePassword.isPasswordValid(password);
    }

    /**
     * Overwrites the roles on the user object itself, so the user carries the narrowed roles
     * afterwards. Every role must also be a GrantedAuthority for the cast, and the token's
     * credentials are an empty string.
     */
    private Authentication shrinkAuthoritiesOfUser(IUser user, Set<IRole> roles) {
        user.overrideRoles(roles);

        Set<GrantedAuthority> authorities = user.getRoles().stream()
                .map(GrantedAuthority.class::cast)
                .collect(Collectors.toSet());

        log.debug("Shrinked authorities of user {}", user.getEmail());

        return new UsernamePasswordAuthenticationToken(user, StringUtils.EMPTY, authorities);
    }

    /**
     * The token built by shrinkAuthoritiesOfUser is discarded; the only effect is that the user
     * object now holds just these three roles.
     */
    @Override
    public void shrinkAuthoritiesToRoleSubmitter(final IUser user) {
        Assert.notNull(user, "User must not be null!");

        final Role submitterRole = findRoleByName("ROLE_SUBMITTER");
        final Role anonymousRole = findRoleByName("ROLE_ANONYMOUS");
        final Role remotingRole = findRoleByName("config.group.remoting");
        shrinkAuthoritiesOfUser(user, Stream.<IRole>of(submitterRole, anonymousRole, remotingRole).collect(Collectors.toSet()));
    }

    @Override
    @Transactional
    public void updateModuleRoles(final boolean firstLicense) {
        updateModuleRoles(licenseHolder.getLicense(), firstLicense);
    }

    /**
     * Applies the rank only while the group's rank is negative, so an existing rank is never
     * overwritten.
     */
    @Override
    @Transactional
    public IUserGroup updateRankIfNotSet(final IUserGroup group, int rank) {
        // only one update of a group possible per time to avoid concurrent ranks
        synchronized (USER_GROUP_SAVE_LOCK) {
            if (group.getRank() < 0) {
                group.setRank(rank);
                userGroupRepository.save((UserGroup) group);
            }
        }
        return group;
    }

    @Override
    @Transactional
    public void updateSecuPassVersionOfLoggedInUser(final String encryptedPrivateKey)
            throws CannotChangeKeyPairException {
        // The new key must carry the version-2 prefix, and the stored key must be non-empty and
        // still lack that prefix; any other combination throws CannotChangeKeyPairException.
        Assert.notNullOrEmpty(encryptedPrivateKey, "Encrypted private key must not be null or empty");

        if (!encryptedPrivateKey.startsWith("{SecuPass_v2}")) {
            throw new CannotChangeKeyPairException(
                    "Encrypted private key has not been encrypted with latest SecuPass version.");
        }

        final IUser user = findLoggedInUser();
        if (user == null) {
            throw new CannotChangeKeyPairException(
                    "No user is associated with this operation. SecuPass version can not be updated.");
        }

        final String privateKey = user.getPrivateKey();
        if (StringUtils.isEmpty(privateKey)) {
            throw new CannotChangeKeyPairException(
                    "This method must not be used if the currently logged in user already has SecuPass enabled.");
        }

        if (privateKey.startsWith("{SecuPass_v2}")) {
            throw new CannotChangeKeyPairException(
                    "This method must not be used if the currently logged in user already has the newest SecuPass version.");
        }

        // Public key and salt are read before resetEncryptionKeys clears them and are registered
        // again with the new private key. The lock is on this user instance only, so it orders
        // callers that share that same object.
        synchronized (user) {
            final String publicKey = user.getPublicKey();
            final String secuPassGenerationSalt = user.getSecuPassGenerationSalt();
            user.resetEncryptionKeys();

            // This persists the new version of SecuPass
            registerKeysOnUser(user, publicKey, encryptedPrivateKey, secuPassGenerationSalt);
            log.info("Updated SecuPass version of user '{}' ({})", user.getUsername(), user.getAddress());
        }
    }

    @Override
    @Transactional
    public void updateSuperUser(String emailAddress, String password) {
        log.info("Updating superuser '{}'", emailAddress);

        // Update the existing super user
        User user = (User) userManager.findUserByUsername(USERNAME_SUPERUSER);
        Assert.notNull(user, "Can not find superuser for address " + emailAddress);

        setPasswordOnUserObject(user, password);
        user.setEmail(emailAddress);
        userManager.saveUser(user);
    }

    @Override
    @Transactional
    public synchronized void updateUserGroupRanks(String previousUserGroupUuid, String movedUserGroupUuid) {
        // only one update of a group possible per time to avoid concurrent ranks
        synchronized (USER_GROUP_SAVE_LOCK) {
            int previousRank = userGroupManager.findUserGroupByUuid(previousUserGroupUuid).getRank();
            updateUserGroupRanks(movedUserGroupUuid, previousRank);
        }
    }

    @Override
    @Transactional
    public void updateUserGroupRanks(String userGroupUuid, int newRank) {
        updateUserGroupRanks(userGroupManager.findUserGroupByUuid(userGroupUuid), newRank);
    }

    /**
     * Shifts the groups between the old and new rank by one and then sets the new rank. Example:
     * with A..E at ranks 0..4, moving D from 3 to 1 gives start 1, stop 2 and +1, so B becomes 2
     * and C becomes 3, and D becomes 1. Moving B from 1 to 3 gives -1, so C becomes 1 and D
     * becomes 2.
     */
    @Override
    @Transactional
    public synchronized void updateUserGroupRanks(IUserGroup group, int newRank) {
        int rank = group.getRank();

        if(newRank == rank) {
            return;
        }

        int start;
        int stop;
        int multiplier;
        if(rank > newRank) {
            start = newRank;
            stop = rank - 1;
            multiplier = 1;
        }
        else {
            start = rank + 1;
            stop = newRank;
            multiplier = -1;
        }

        // The sublist positions are used as ranks, so this relies on the ordered list having
        // contiguous ranks starting at 0.
        List<IUserGroup> groups = userGroupRepository.findAllByOrderByRankAsc()
                .subList(start, stop + 1);

        for (IUserGroup tmpGroup : groups) {
            // A group in the range whose rank does not equal its position is left unchanged.
            if (tmpGroup.getRank() == start) {
                tmpGroup.setRank(start + multiplier);
            }
            start++;
        }

        groups.forEach(savedGroup -> userGroupRepository.save((UserGroup) savedGroup));

        group.setRank(newRank);
        log.info("Updated rank of group '{}' from rank {} to {}", group.getName(), rank, newRank);

        userGroupRepository.save((UserGroup) group);
    }

    /**
     * Works on a copy of the group's roles. A role missing from newRoles is removed unless it is a
     * custom minimum role or is listed for a fixed group. A role present in newRoles is taken out
     * of that set, so only new roles remain to be added. Afterwards licensed modules are added and
     * module roles with missing dependencies are removed, in that order.
     */
    @Transactional
    public IUserGroup updateUserGroupRoles(IUserGroup userGroup, Set<IRole> newRoles) {
        final List<String> customMinimumRoles = Arrays.asList(IUserGroup.ROLES_GROUP_CUSTOM_MINIMUM);

        // only remove roles if not equals ->  keep in mind: min_roles cannot be removed
        new HashSet<>(userGroup.getRoles()).forEach(role -> {
            final String name = role.getName();
            if (!(newRoles.contains(role) || customMinimumRoles.contains(name))) {
                if (userGroup.isFixedGroup()) {
                    //RoleCheck for fixed system user group
                    final List<String> systemGroupList = Arrays.asList(
                            (String[]) ReflectionUtil.getStaticFieldValue(IUserGroup.class,
                                    "ROLES_" + userGroup.getName()));
                    if (systemGroupList.contains(name)) {
                        log.warn("Tried to remove {}, but this role is fixed for this group. Not removing it!", name);
                        // Returns from the lambda only, so the loop continues with the next role.
                        return;
                    }

                    userGroup.removeRole(role);
                } else {
                    userGroup.removeRole(role);
                }
            } else {
                newRoles.remove(role);
            }
        });

        // add remaining roles (do not touch other roles)
        newRoles.forEach(userGroup::addRole);

        // custom minimum roles -> add if not a system group
        if (!userGroup.isSystemGroup()) {
            customMinimumRoles.stream().map(this::findRoleByName).forEach(userGroup::addRole);
        }

        // ensure module roles
        addAllLicensedModulesToUserGroup(userGroup);

        // and remove all module roles which have missing dependencies
        removeInvalidModuleRoles(userGroup);

        return userGroup;
    }

    @Override
    @Transactional
    public void updateUserLoginDetails(final Authentication authentication, final HttpServletRequest request) {
        final User userFromAuthentication = AuthenticationHelper.getUserFromAuthentication(authentication);
        // The user is reloaded by uuid before the login details are written, so the stored entity
        // is changed, not the object held in the authentication.
        if (userFromAuthentication != null) {
            var user = (User) userRepository.findByUuid(userFromAuthentication.getUuid());
            user.setCurrentLoginDetails(System.currentTimeMillis());
            userRepository.save(user);

            // SecuTransfer
            var trigger = SecuTransferUserLoggedIn.now(SecutransferUserId.from(UUID.fromString(user.getUuid())),
                    SecutransferUserEmail.from(user.getEmail()).get());
            this.domainEventPublisher.publish(trigger);

            this.publishServerEvent(new DefaultServerEvent("User '" + user.getAddress() + "' logged in ["
                    + WebuiTools.getBrowserName(request) + "].", Event.USERLOGGEDIN, EventBaseData.build(user, request)));
        }
    }

    /**
     * Returns an empty list unless the TFA obligation setting is true; otherwise it returns the
     * recipients of deliveries created by the logged-in user who are obligated to use TFA but have
     * no phone.
     */
    @Override
    public List<IRecipient> findRecipientsWhoRequireTfaForLoggedInUser() {
        if(!isDARActivated()) {
            return List.of();
        }
        final IUser loggedInUser = AuthenticationHelper.getLoggedInUser();
        Assert.notNull(loggedInUser, "Can not check for TFA required, when no user is logged in");

        return userRepository.findAllRecipientsOfDeliveryByCreatedBy(loggedInUser.getUuid()).stream()
                .filter(this::isTfaObligatedUserWithoutPhone)
                .collect(Collectors.toList());
    }

    private boolean isDARActivated() {
        // Only an explicit TRUE counts, so a missing value turns the check off.
        return Boolean.TRUE.equals(configManager.findValueBoolean("dravanix.obligation.tfa"));
    }

    /**
     * Unlike the logged-in variant, this does not check whether the TFA obligation is switched on.
     */
    @Override
    public List<IRecipient> findRecipientsWhoRequireTfaForDeliveryShare(final String shareUuid) {
        return userRepository.findAllRecipientsByShareUuid(shareUuid).stream()
                .filter(this::isTfaObligatedUserWithoutPhone)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional
    public void updateUsernameAndPasswordOfLoggedInUser(final IUser user, final String newPassword) {
        final String username = user.getUsername();
        Assert.notNullOrEmpty(username, "Username must not be null or empty!");

        Assert.notNullOrEmpty(newPassword, "New password must not be null or empty!");

        final IUser loggedInUser = findLoggedInUser();
        if(SecurityUtil.isAnonymousUser(loggedInUser)) {
            throw new IllegalArgumentException("No user logged in so cannot change username and password.");
        }

        loggedInUser.setUsername(username);
        setPasswordOnUserObject(loggedInUser, newPassword);

        loggedInUser.setAutomaticallyGenerated(false);
        if (loggedInUser.getState() < 40) {
            loggedInUser.setState(40);
        }

        userRepository.save((User) loggedInUser);
    }

    @Override
    public boolean isTfaObligatedUserWithoutPhone(final IUser user) {
        // Only User entities are evaluated; any other type logs a warning and is reported as not
        // obligated.
        if(user instanceof User userEntity) {
            return TfaUtil.isTfaObligatedUserWithoutPhone(userEntity);
        }
        log.warn("Can not determine if tfa is obligated for user '{}'", user.getAddress());
        return false;
    }

    @Override
    public boolean checkTfaObligationForUser(final IUser user) {
        // Types that do not implement ITfaHolder are reported as not obligated, with a warning.
        if(user instanceof ITfaHolder tfaHolder) {
            return tfaHolder.isTfaObligated();
        }

        log.warn("User '{}' is not eligible for two-factor-authentication, because its type does not support tfa.",
                user.getAddress());
        return false;
    }

    /**
     * getOrCreateRole may create the role as a side effect. Module dependencies (containing
     * "config.group") are skipped; every other dependency must be in the group. Example: if a role
     * depends on a module and on ROLE_SENDER, only ROLE_SENDER decides the result.
     */
    @Override
    @Transactional
    public boolean checkRoleDependenciesFulfilled(IUserGroup group, String moduleName) {
        boolean fulfilled = true;

        for (String dependency : RoleUtil.getRoleDependencies(getOrCreateRole(moduleName).getName())) {
            Role role = findRoleByName(dependency);

            boolean moduleDependency = dependency.contains("config.group");
            if (moduleDependency || group.getRoles().contains(role)) {
                continue;
            }

            fulfilled = false;
            break;
        }
        return fulfilled;
    }

    /**
     * Before the wizard finishes, a module counts as forbidden only if its config value is
     * explicitly false, so a missing value passes; afterwards only the license decides. Module
     * dependencies are then checked against the given role set, and the first missing one throws
     * MissingDependencyException.
     */
    private void validateModuleDependencies(IRole module, Set<IRole> roles) throws MissingDependencyException {
        final String name = module.getName();
        if (!name.contains("config.group")) {
            throw new IllegalArgumentException("This is not a module! [" + name + "]");
        }

        // check config and license
        final License license = licenseHolder.getLicense();
        final boolean wizardFinished = managementManager.isWizardFinished();
        if (wizardFinished && !license.hasModuleEnabled(name)) {
            throw new IllegalArgumentException("User Group contains forbidden module! (" + name + ")");
        }
        if (!wizardFinished && Boolean.FALSE.equals(configManager.findValueBoolean(name + ".enabled"))) {
            throw new IllegalArgumentException("User Group contains module deactivated in config! (" + name + ")");
        }

        // check dependencies
        for (String dependency : moduleConfigManager.getAllModuleDependencies(name)) {
            Role role = findRoleByName(dependency);
            if (!roles.contains(role)) {
                throw new MissingDependencyException("Missing Module dependency: '" + dependency + "' for '" + name + "'");
            }
        }
    }

    /**
     * Without a license or its module map, nothing is changed. Otherwise every known module name
     * is sorted into roles to add or remove, and all groups are updated with both lists.
     */
    private void updateModuleRoles(final License license, final boolean firstLicense) {
        if (license == null || license.getModules() == null) {
            log.warn("Cannot update modules and roles since there is no license or modules in the license.");
            return;
        }

        log.debug("Updating module roles");

        final Set<String> moduleNames = Module.ALL_MODULE_NAMES;
        final Map<String, Module> modules = license.getModules();
        final List<IRole> rolesToRemove = new ArrayList<>();
        final List<IRole> rolesToAdd = new ArrayList<>();

        // get all roles from enabled/disabled modules
        moduleNames.forEach(module -> checkModuleHasToBeAddedOrRemoved(modules, rolesToRemove, rolesToAdd, module));

        // get all user groups and update roles
        updateRolesForAllGroups(firstLicense, rolesToRemove, rolesToAdd);
    }

    /**
     * An unlicensed module, or a licensed one whose "<module>.enabled" value is false, goes to the
     * removal list with all its dependents. A licensed and enabled module is added together with
     * its module dependencies and with each dependent role whose module dependencies are all
     * licensed.
     */
    private void checkModuleHasToBeAddedOrRemoved(Map<String, Module> licensedModules, List<IRole> rolesToRemove,
                                                  List<IRole> rolesToAdd, String module) {
        Role orCreateRole = getOrCreateRole(module);
        if (!licensedModules.containsKey(module)) {
            // module is not licensed -> remove module role from all groups (including dependants)
            appendModuleAndDependentsToList(rolesToRemove, module, orCreateRole);
        } else {
            String enabledKey = module + ".enabled";
            if (!configManager.findValueBoolean(enabledKey)) {
                // module is licensed but not enabled in config -> remove module role
                appendModuleAndDependentsToList(rolesToRemove, module, orCreateRole);
            } else {
                // module is licensed and enabled in config -> add module role + dependents
                rolesToAdd.add(orCreateRole);

                moduleConfigManager.getAllModuleDependencies(module).stream()
                        .map(this::getOrCreateRole)
                        .forEach(rolesToAdd::add);

                RoleUtil.getRoleDependentsForModule(module).forEach(dependentRole -> {
                    if (RoleUtil.getRoleDependencies(dependentRole).stream()
                            .noneMatch(dependency -> dependency.startsWith("config.group") &&
                                    !licensedModules.containsKey(dependency))) {
                        rolesToAdd.add(getOrCreateRole(dependentRole));
                    }
                });
            }
        }
    }

    /**
     * The module role is listed along with every recursive dependent, and getOrCreateRole creates
     * any dependent role that does not exist yet.
     */
    private void appendModuleAndDependentsToList(List<IRole> rolesToRemove, String module, IRole moduleRole) {
        rolesToRemove.add(moduleRole);
        getAllModuleAndRoleDependents(module).stream()
                .map(this::getOrCreateRole)
                .forEach(rolesToRemove::add);
    }

    private void updateRolesForAllGroups(boolean firstLicense, List<IRole> rolesToRemove, List<IRole> rolesToAdd) {
        // Removal comes first, so a role that is both removed and re-added ends up present in the
        // groups that receive additions.
        removeRolesFromAllGroups(rolesToRemove);

        Role module = getOrCreateRole("config.group.enterprise.ui");
        if (rolesToAdd.contains(module)) {
            // The enterprise UI module role goes to every group, not only to system groups.
            userGroupManager.findAllGroups().forEach(group -> group.addRole(module));
        }

        List<IUserGroup> systemGroups = userGroupManager.findAllSystemGroups();

        // do not update roles of the anonymous group
        var group = userGroupManager.findUserGroupByName("GROUP_ANONYMOUS");
        // The anonymous group is taken out of the list so that no module roles are added to it
        // here.
        systemGroups.remove(group);

        // add all enabled module roles to fixed system groups or all system groups if license got added the first time
        systemGroups.stream()
                .filter(g -> g.isFixedGroup() || (g.isSystemGroup() && firstLicense))
                .forEach(g -> rolesToAdd.forEach(role -> {

                    // licenseCheck is fullfilled if:
                    // - role has no license requirement
                    boolean roleIsNotLicensed = !role.isLicensed()
                            // - role has a license requirement and group is a customer group
                            || (role.isLicensed() && g.getUserGroupType() == 10);

                    // Only dependencies that are not modules are checked, using the group's
                    // current roles after the removals above.
                    boolean requirementCheckIsFulfilled = checkRoleDependenciesFulfilled(g, role.getName());

                    boolean isNotAddingForbiddenRole =
                            // adding SECUFORMS to the employee group is not allowed
                            !("GROUP_EMPLOYEE".equals(g.getName()) && "ROLE_SECUFORMS".equals(role.getName()));

                    if(roleIsNotLicensed && requirementCheckIsFulfilled && isNotAddingForbiddenRole) {
                        g.addRole(role);
                    }
                }));
    }

    /**
     * System groups are processed again from their own query, after the pass over all groups.
     */
    private void removeRolesFromAllGroups(List<IRole> rolesToRemove) {
        List<IUserGroup> allGroups = userGroupManager.findAllGroups();
        List<IUserGroup> allSystemGroups = userGroupManager.findAllSystemGroups();

        allGroups.forEach(group -> rolesToRemove.forEach(group::removeRole));
        allSystemGroups.forEach(group -> rolesToRemove.forEach(group::removeRole));
    }

    /**
     * Immutable holder for the name, roles, fixed flag and rank of one built-in group used during
     * startup initialization; the roles array is stored as passed.
     */
    private static class SystemGroupInitParams {
        @Getter
        private final String name;
        @Getter
        private final String[] roles;
        @Getter
        private final boolean fixedGroup;
        @Getter
        private final int rank;

        public static SystemGroupInitParams create(String name, String[] roles, boolean fixedGroup, int rank) {
            return new SystemGroupInitParams(name, roles, fixedGroup, rank);
        }

        private SystemGroupInitParams(String name, String[] roles, boolean fixedGroup, int rank) {
            this.name = name;
            this.roles = roles;
            this.fixedGroup = fixedGroup;
            this.rank = rank;
        }
    }
}

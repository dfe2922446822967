/*
 * Creates, looks up, advances and deletes process tickets, each holding an owner UUID, an
 * expiration timestamp and an ordered list of page URLs, plus optional attributes and attached
 * authentication tickets. The sign-up flows first save two authentication tickets: one anonymous
 * and one carrying the user's own role names. They then embed both keys in the page list, so the
 * user logs in anonymously, completes a sign-up page and is logged in again with full roles before
 * reaching the target page. Every expiration comes from getValidityInMilliseconds, which reads a
 * configured duration and falls back to a per-call default. nextProcessStep and getLastStep later
 * walk the stored page list, while the submission methods store a separate ticket kind and return
 * its authentication key.
 */
package com.dravanix.server.manager.process;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IAuthenticationTicket;
import com.dravanix.model.IProcessTicket;
import com.dravanix.model.IRole;
import com.dravanix.model.ISecuForm;
import com.dravanix.model.ISender;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.ISubmitTicket;
import com.dravanix.server.manager.notification.EventSource;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.model.process.AuthenticationTicket;
import com.dravanix.server.model.process.ProcessTicket;
import com.dravanix.server.model.process.SecuFormSubmissionAuthTicket;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;
import com.dravanix.server.persistence.misc.IShareMembershipRepository;
import com.dravanix.server.persistence.ticket.IAuthenticationTicketRepository;
import com.dravanix.server.persistence.ticket.IProcessTicketRepository;
import com.dravanix.server.persistence.ticket.ISecuFormSubmissionAuthTicketRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.util.Assert;
import com.dravanix.util.DateTimeUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of the {@link IProcessManager} interface.
 */
@Component("processManager")
@Log4j2
public class ProcessManagerImpl implements IProcessManager {

    /** Roles required to view a password reset page. */
    private static final Set<String> PASSWORD_RESET_ROLES = Collections.singleton("ROLE_ANONYMOUS");
    /** Roles required to view a mail change confirmation page (distinct from an authenticated user). */
    private static final Set<String> EMAIL_UPDATE_ROLES = Collections.singleton("ROLE_ANONYMOUS");
    /** Roles required to view the sign-up process for non-registered accounts. */
    private static final Set<String> COMPLETE_USER_REGISTRATION_ROLES = Collections.singleton("ROLE_ANONYMOUS");

    /** Anonymous authentication ticket roles that can be used by everybody. */
    protected static final Set<String> ANONYMOUS_AUTHENTICATION_TICKET_ROLES = COMPLETE_USER_REGISTRATION_ROLES;
    /** The key used in {@link com.dravanix.server.model.process.ProcessTicket#processTicketAttributes} for email addresses */
    private static final String TICKET_ATTRIBUTE_KEY_EMAIL = "email";

    /**
     * The three placeholders receive, in order, the configuration key, the raw configured string
     * and the default that replaces it.
     */
    private static final String PARSE_LOG = "Unable to parse config value '{}' from value '{}', fallback to '{}'";

    /**
     * These collaborators are assigned only by the autowired setters below, so every method relies
     * on the container having called those setters first.
     */
    private IConfigManager configManager;
    private IShareManager shareManager;
    private IAuthenticationTicketRepository authenticationTicketRepository;
    private ISecuFormSubmissionAuthTicketRepository secuFormSubmissionAuthTicketRepository;
    private IProcessTicketRepository processTicketRepository;
    private IShareMembershipRepository shareMembershipRepository;
    private IDeliveryRepository deliveryRepository;
    private IUserRepository userRepository;

    /**
     * The ticket's only role is ROLE_ANONYMOUS, so its holder is treated as not logged in. It is
     * saved at once, so its key is persisted before being embedded in a page URL and attached to
     * the process ticket.
     */
    private IAuthenticationTicket createAnonymousAuthenticationTicket(IUser recipient, long expirationTimestamp) {
        AuthenticationTicket userSignUpAuthenticationTicket = new AuthenticationTicket(recipient.getUuid(), expirationTimestamp, ANONYMOUS_AUTHENTICATION_TICKET_ROLES);
        authenticationTicketRepository.save(userSignUpAuthenticationTicket);
        return userSignUpAuthenticationTicket;
    }

    /**
     * Builds a four-page flow for the automatically generated recipient of a delivery: anonymous
     * login, the sign-up page, a login with the recipient's own roles that carries the delivery
     * UUID, then the authorized download details page. Unlike createDownloadSignUpProcessTicket,
     * the last page does not depend on the login disclaimer setting.
     */
    @Override
    @Transactional
    public String createDownloadSignUpAndSecuPassActivationProcessTicket(String deliveryUuid) {
        // Throws IllegalArgumentException before anything is saved if the recipient was not
        // automatically generated.
        IUser recipient = findAutomaticallyGeneratedRecipientOfDelivery(deliveryUuid);

        // The default 1000*60*60*24 = 86,400,000 ms (one day) applies when the configured value
        // cannot be parsed. Both authentication tickets and the process ticket share this
        // timestamp, so they expire together.
        long currentMillis = calculateCurrentExpirationTimestamp("dravanix.download.signup.ticket.timeout", 1000 * 60 * 60 * 24);

        // The anonymous ticket opens the flow, and the access ticket is only used after sign-up.
        // The access ticket's role set is built from the recipient's roles at this moment.
        IAuthenticationTicket userSignUpAuthenticationTicket = createAnonymousAuthenticationTicket(recipient, currentMillis);
        IAuthenticationTicket obtainedAuthenticationTicket = createAccessAuthenticationTicket(recipient, currentMillis);

        String recipientUuid = recipient.getUuid();

        ProcessTicket processTicket = new ProcessTicket(recipientUuid, currentMillis);

        List<String> pageList = new LinkedList<>();
        pageList.add("/webui/authenticate.html?auth=" + userSignUpAuthenticationTicket.getAuthenticationKey());
        // The recipient UUID is URL-encoded as a query value; a UUID's letters, digits and hyphens
        // pass through unchanged.
        pageList.add("/webui/process/download/downloadProcessSignUp.html?recipientUuid=" + urlEncode(recipientUuid));
        pageList.add("/webui/authenticate.html?auth=" + obtainedAuthenticationTicket.getAuthenticationKey() + "&deliveryUuid=" + urlEncode(deliveryUuid));
        pageList.add("/authorized-download/downloadDetails.html?deliveryUuid=" + urlEncode(deliveryUuid));
        processTicket.setPageList(pageList);

        // Both authentication tickets are linked to the process ticket. The process ticket is
        // saved last, after the tickets it references have already been stored.
        processTicket.setAuthenticationTickets(Stream.of(userSignUpAuthenticationTicket, obtainedAuthenticationTicket).collect(Collectors.toSet()));
        processTicketRepository.save(processTicket);

        String processTicketUuid = processTicket.getUuid();
        log.info("Created process ticket for SecuPass activation '{}'", processTicketUuid);
        return processTicketUuid;
    }

    /**
     * Uses the same three opening pages as the activation flow, except that the third page
     * authenticates without a delivery parameter. The fourth page is chosen by the
     * login-disclaimer setting.
     */
    @Override
    @Transactional
    public String createDownloadSignUpProcessTicket(String deliveryUuid) {
        IUser recipient = findAutomaticallyGeneratedRecipientOfDelivery(deliveryUuid);

        long currentMillis = calculateCurrentExpirationTimestamp("dravanix.download.signup.ticket.timeout", 1000 * 60 * 60 * 24);

        IAuthenticationTicket userSignUpAuthenticationTicket = createAnonymousAuthenticationTicket(recipient, currentMillis);
        IAuthenticationTicket obtainedAuthenticationTicket = createAccessAuthenticationTicket(recipient, currentMillis);

        String recipientUuid = recipient.getUuid();

        ProcessTicket processTicket = new ProcessTicket(recipientUuid, currentMillis);

        List<String> pageList = new LinkedList<>();
        pageList.add("/webui/authenticate.html?auth=" + userSignUpAuthenticationTicket.getAuthenticationKey());
        pageList.add("/webui/process/download/downloadProcessSignUp.html?recipientUuid=" + urlEncode(recipientUuid));
        pageList.add("/webui/authenticate.html?auth=" + obtainedAuthenticationTicket.getAuthenticationKey());

        // With the disclaimer disabled, the user goes straight to the download path. With it
        // enabled, the user goes to a disclaimer page that carries the delivery UUID as a query
        // parameter.
        if (!isLoginDisclaimerEnabled()) {
            pageList.add("/download/" + urlEncode(deliveryUuid));
        } else {
            pageList.add("/webui/download/downloadDisclaimer.html?deliveryUuid=" + urlEncode(deliveryUuid));
        }
        processTicket.setPageList(pageList);

        processTicket.setAuthenticationTickets(Stream.of(userSignUpAuthenticationTicket, obtainedAuthenticationTicket).collect(Collectors.toSet()));
        processTicketRepository.save(processTicket);

        String processTicketUuid = processTicket.getUuid();
        log.info("Created process ticket for Sign-Up '{}'", processTicketUuid);
        return processTicketUuid;
    }

    /**
     * Builds a one-page flow whose only page logs the user in anonymously through the reset
     * ticket. The process is marked as a password reset twice: by the PROCESS_TYPE_ATTRIBUTE_NAME
     * attribute and by the flag that isPasswordResetProcess reads.
     */
    @Override
    @Transactional
    public IProcessTicket createPasswordResetTicket(IUser user) {
        // Uses the general confirmation timeout key, with a one-day default of 86,400,000 ms.
        long currentMillis = calculateCurrentExpirationTimestamp("dravanix.confirmation.timeout", 1000 * 60 * 60 * 24);
        AuthenticationTicket passwordResetAuthTicket = new AuthenticationTicket(user.getUuid(), currentMillis, PASSWORD_RESET_ROLES);
        ProcessTicket processTicket = new ProcessTicket(user.getUuid(), currentMillis);
        List<String> pageList = new ArrayList<>();
        pageList.add("/webui/authenticate.html?auth=" + passwordResetAuthTicket.getAuthenticationKey());
        final HashMap<String, String> attributes = new HashMap<>();
        // finishProcessTicketsOfTypeForUser matches on this key and value, so passing
        // RESET_PASSWORD_PROCESS_TYPE_IDENTIFIER there deletes this user's reset tickets.
        attributes.put("PROCESS_TYPE_ATTRIBUTE_NAME", "RESET_PASSWORD_PROCESS_TYPE_IDENTIFIER");
        processTicket.setPageList(pageList);
        processTicket.setProcessTicketAttributes(attributes);
        // The authentication ticket is saved directly here rather than through a helper, and
        // before the process ticket that references it.
        authenticationTicketRepository.save(passwordResetAuthTicket);
        processTicket.setAuthenticationTickets(Stream.of(passwordResetAuthTicket).collect(Collectors.toSet()));
        processTicket.setPasswordResetProcess(true);
        processTicketRepository.save(processTicket);
        log.info("Created password reset ticket for user '{}''", user.getEmail());
        return processTicket;
    }

    /**
     * Builds a two-page flow: anonymous login, then a confirmation page addressed by this process
     * ticket's own UUID. The new address is held only as an attribute until the process completes.
     */
    @Override
    @Transactional
    public IProcessTicket createEmailUpdateTicket(IUser user, String email) {
        long currentMillis = calculateCurrentExpirationTimestamp("dravanix.confirmation.timeout", 1000 * 60 * 60 * 24);

        AuthenticationTicket emailUpdateAuthTicket = new AuthenticationTicket(user.getUuid(), currentMillis, EMAIL_UPDATE_ROLES);
        ProcessTicket processTicket = new ProcessTicket(user.getUuid(), currentMillis);
        List<String> pageList = new ArrayList<>();
        pageList.add("/webui/authenticate.html?auth=" + emailUpdateAuthTicket.getAuthenticationKey());
        // The URL embeds whatever UUID the process ticket holds right after construction, before
        // it is saved.
        pageList.add("/webui/confirmNewEmail.html?uuid=" + processTicket.getUuid());
        processTicket.setPageList(pageList);
        authenticationTicketRepository.save(emailUpdateAuthTicket);
        processTicket.setAuthenticationTickets(Stream.of(emailUpdateAuthTicket).collect(Collectors.toSet()));

        Map<String, String> attributes = new HashMap<>();
        // Stored under the email key, so getProcessAttribute can read it back with that key.
        attributes.put(TICKET_ATTRIBUTE_KEY_EMAIL, email);
        processTicket.setProcessTicketAttributes(attributes);

        processTicketRepository.save(processTicket);
        log.info("Created email update ticket for users new email: '{}'", email);
        return processTicket;
    }

    /**
     * Builds the role set from the names of the user's roles at call time, so logging in with this
     * ticket grants those roles.
     */
    private IAuthenticationTicket createAccessAuthenticationTicket(IUser user, long expirationTimestamp) {
        Set<String> roles = user.getRoles().stream().map(IRole::getName).collect(Collectors.toSet());
        AuthenticationTicket obtainedAuthenticationTicket = new AuthenticationTicket(user.getUuid(), expirationTimestamp, roles);
        authenticationTicketRepository.save(obtainedAuthenticationTicket);
        return obtainedAuthenticationTicket;
    }

    /**
     * Builds a five-page flow for a user invited to a dataroom: anonymous login, the invitation
     * sign-up page, a login with the user's roles, a finish page, then the dataroom itself. The
     * attributes record the process type and the dataroom id, so finishProcessTicketsOfTypeForUser
     * can match the ticket with DATAROOM_INVITATION_SIGN_UP.
     */
    @Override
    public String createDataroomInvitationSignUpProcessTicket(String userUuid, UUID dataroomId) {
        IUser user = userRepository.findByUuid(userUuid);

        long currentMillis = calculateCurrentExpirationTimestamp("dravanix.download.signup.ticket.timeout", 1000 * 60 * 60 * 24);

        IAuthenticationTicket userSignUpAuthenticationTicket = createAnonymousAuthenticationTicket(user, currentMillis);
        IAuthenticationTicket obtainedAuthenticationTicket = createAccessAuthenticationTicket(user, currentMillis);

        // The ticket is owned by the UUID passed in, not by one read back from the loaded user.
        ProcessTicket processTicket = new ProcessTicket(userUuid, currentMillis);

        List<String> pageList = new LinkedList<>();
        pageList.add("/webui/authenticate.html?auth=" + userSignUpAuthenticationTicket.getAuthenticationKey());
        pageList.add("/webui/process/dataroom/dataroomInvitationSignUpProcess.html?recipientUuid=" + urlEncode(userUuid));
        pageList.add("/webui/authenticate.html?auth=" + obtainedAuthenticationTicket.getAuthenticationKey());
        pageList.add("/webui/finishProcess.html");
        // The dataroom id comes from UUID.toString and is followed by the query string supplied by
        // EventSource.INVITE_EMAIL.
        pageList.add("/securooms/dataroom/" + dataroomId + "?" + EventSource.INVITE_EMAIL.getParameter());

        final HashMap<String, String> attributes = new HashMap<>();
        attributes.put("PROCESS_TYPE_ATTRIBUTE_NAME", "DATAROOM_INVITATION_SIGN_UP");
        attributes.put("DATAROOM", dataroomId.toString());
        processTicket.setProcessTicketAttributes(attributes);

        processTicket.setPageList(pageList);
        processTicket.setAuthenticationTickets(
                Stream.of(userSignUpAuthenticationTicket, obtainedAuthenticationTicket).collect(Collectors.toSet())
        );
        processTicketRepository.save(processTicket);

        log.info("Created share signup ticket of share [{}] for member '{}'", userUuid, user.getEmail());
        return processTicket.getUuid();
    }

    /**
     * Sign-up flow for a share member, who is reached through the membership. It builds the same
     * three opening pages as the download sign-up but adds no destination page.
     */
    @Override
    @Transactional
    public String createShareSignUpProcessTicket(String membershipUuid) {
        IUser shareMember = (IUser) shareMembershipRepository.findByUuid(membershipUuid).getShareMember();

        // The check runs before any ticket is created, so a rejected member leaves nothing saved.
        if (!shareMember.isAutomaticallyGenerated()) {
            throw new IllegalArgumentException("Cannot create share sign up process ticket since share member is not automatically generated!");
        }

        long currentMillis = calculateCurrentExpirationTimestamp("dravanix.download.signup.ticket.timeout", 1000 * 60 * 60 * 24);

        IAuthenticationTicket userSignUpAuthenticationTicket = createAnonymousAuthenticationTicket(shareMember, currentMillis);
        IAuthenticationTicket obtainedAuthenticationTicket = createAccessAuthenticationTicket(shareMember, currentMillis);

        ProcessTicket processTicket = new ProcessTicket(shareMember.getUuid(), currentMillis);

        List<String> pageList = new LinkedList<>();
        pageList.add("/webui/authenticate.html?auth=" + userSignUpAuthenticationTicket.getAuthenticationKey());
        pageList.add("/webui/process/share/shareProcessSignUp.html?recipientUuid=" + urlEncode(shareMember.getUuid()));
        pageList.add("/webui/authenticate.html?auth=" + obtainedAuthenticationTicket.getAuthenticationKey());

        // The share UUID is used only in the log message below.
        String shareUuid = shareManager.findShareUuidByShareMembershipUuid(membershipUuid);
        processTicket.setPageList(pageList);

        processTicket.setAuthenticationTickets(
                Stream.of(userSignUpAuthenticationTicket, obtainedAuthenticationTicket).collect(Collectors.toSet())
        );
        processTicketRepository.save(processTicket);

        log.info("Created share signup ticket of share [{}] for member '{}'", shareUuid, shareMember.getEmail());
        return processTicket.getUuid();
    }

    /**
     * Creates a process ticket owned by the sender's UUID, with a single portal page and no
     * authentication tickets attached. It returns the process ticket's UUID.
     */
    @Override
    @Transactional
    public String createSubmitBoxAuthenticationTicket(ISubmitTicket submitTicket) {
        ISender sender = submitTicket.getSender();
        // The default is 1000*60L*60*24*10 = 864,000,000 ms, which is ten days; the L makes the
        // product a long.
        long currentMillis = calculateCurrentExpirationTimestamp("dravanix.submitBox.authenticate.ticket.timeout.millis", 1000 * 60L * 60 * 24 * 10);

        ProcessTicket processTicket = new ProcessTicket(sender.getUuid(), currentMillis);

        List<String> pageList = new LinkedList<>();

        String submitBoxId = submitTicket.getUuid();

        // The submit ticket's UUID names the box in the portal path and is concatenated without
        // URL encoding.
        pageList.add("/secuform/portal/" + submitBoxId + "?type=submitbox");
        processTicket.setPageList(pageList);
        processTicketRepository.save(processTicket);

        String processTicketUuid = processTicket.getUuid();
        log.info("Created submit ticket [{}] from '{}'", processTicketUuid, sender.getAddress());
        return processTicketUuid;
    }

    /**
     * Stores a separate submission ticket type rather than a ProcessTicket. It returns that
     * ticket's authentication key, not a UUID, for the sender to present when submitting.
     */
    @Override
    @Transactional
    public String createSecuFormSubmissionAuthenticationTicket(ISecuForm secuForm) {
        SecuFormSubmissionAuthTicket secuFormSubmissionAuthTicket = SecuFormSubmissionAuthTicket.createFor(secuForm, calculateCurrentExpirationTimestampForSecuFormSubmissions());
        secuFormSubmissionAuthTicketRepository.save(secuFormSubmissionAuthTicket);
        log.debug("Created auth ticket for submitting to SecuForm '{}' as sender with uuid '{}'", secuFormSubmissionAuthTicket.getPermittedSecuFormUuid(), secuFormSubmissionAuthTicket.getSenderUuid());
        return secuFormSubmissionAuthTicket.getAuthenticationKey();
    }

    /**
     * Both submission-ticket methods use this, so they share the same key and ten-day default as
     * createSubmitBoxAuthenticationTicket.
     */
    private long calculateCurrentExpirationTimestampForSecuFormSubmissions() {
        return calculateCurrentExpirationTimestamp("dravanix.submitBox.authenticate.ticket.timeout.millis", 1000 * 60L * 60 * 24 * 10);
    }

    /**
     * Works like createSecuFormSubmissionAuthenticationTicket, but binds the given user as the
     * sender.
     */
    @Override
    public String createSubmitBoxSubmissionAuthenticationTicket(IUser sender, ISecuForm secuForm) {
        SecuFormSubmissionAuthTicket secuFormSubmissionAuthTicket = SecuFormSubmissionAuthTicket.createForSubmitBox(sender, secuForm, calculateCurrentExpirationTimestampForSecuFormSubmissions());
        secuFormSubmissionAuthTicketRepository.save(secuFormSubmissionAuthTicket);
        log.debug("Created auth ticket for submitting to SubmitBox '{}' as sender with uuid '{}'", secuFormSubmissionAuthTicket.getPermittedSecuFormUuid(), secuFormSubmissionAuthTicket.getSenderUuid());
        return secuFormSubmissionAuthTicket.getAuthenticationKey();
    }

    @Override
    @Transactional
    public void deleteAllAuthenticationTicketsByUser(IUser user) {
        // A null user is ignored rather than rejected.
        if (user != null) {
            String userUuid = user.getUuid();
            // The count sums the deletions from both ticket repositories and is used only for
            // logging; process tickets are not touched here.
            int deletedAuthenticationTicketCount =
                    authenticationTicketRepository.deleteByUserUuid(userUuid)
                            + secuFormSubmissionAuthTicketRepository.deleteByUserUuid(userUuid);
            log.info("Deleted #{} authentication tickets for user [{}]", deletedAuthenticationTicketCount, userUuid);
        }
    }

    /**
     * Rejects a null or empty UUID, then delegates to the object overload, whose own null
     * assertion also applies when the lookup yields null.
     */
    @Override
    @Transactional
    public void deleteProcessTicket(String processTicketUUID) {
        Assert.notNullOrEmpty(processTicketUUID, "Process ticket uuid must not be null or empty!");
        IProcessTicket processTicket = processTicketRepository.findByUuid(processTicketUUID);
        deleteProcessTicket(processTicket);
    }

    @Override
    public String getLastStep(String processTicketUUID) {
        // Returns an empty string, not null, when the ticket is unknown or has no pages. Otherwise
        // it returns the final entry, such as the download page of a four-page sign-up flow.
        String lastPageOfProcess = "";
        IProcessTicket processTicket = processTicketRepository.findByUuid(processTicketUUID);
        if (null != processTicket && !processTicket.getPageList().isEmpty()) {
            lastPageOfProcess = processTicket.getPageList().get(processTicket.getPageList().size() - 1);
        }
        return lastPageOfProcess;
    }

    /**
     * The repository is called with the concrete ProcessTicket, so any other IProcessTicket
     * implementation fails the cast.
     */
    @Override
    @Transactional
    public void deleteProcessTicket(IProcessTicket processTicket) {
        Assert.notNull(processTicket, "Process ticket must not be null!");
        processTicketRepository.delete((ProcessTicket) processTicket);
    }

    /**
     * Both download sign-up flows use this. The delivery's recipient is cast to IUser and must
     * have been automatically generated; otherwise IllegalArgumentException is thrown.
     */
    @Override
    public IUser findAutomaticallyGeneratedRecipientOfDelivery(String deliveryUuid) {
        IUser recipient = (IUser) deliveryRepository.findByUuid(deliveryUuid).getRecipient();
        if (!recipient.isAutomaticallyGenerated()) {
            throw new IllegalArgumentException("No sign up process ticket can be created for the recipient of delivery [" + deliveryUuid + "] since the user is not automatically generated. Only recipients who where automatically generated during a delivery process are allowed to change sign up.");
        }
        return recipient;
    }

    /**
     * An unknown UUID counts as expired. The comparison is strict, so with expiration 5,000 the
     * process is still valid when now is 5,000 and expired when now is 5,001.
     */
    @Override
    public boolean isProcessExpired(String processUUID) {
        Assert.notNullOrEmpty(processUUID, "Process ticket uuid must not be null or empty!");
        long currentTimeMillis = System.currentTimeMillis();
        IProcessTicket pt = processTicketRepository.findByUuid(processUUID);
        boolean isExpired = true;
        if (pt != null) {
            isExpired = currentTimeMillis > pt.getExpirationTimestamp();
        }
        if (isExpired) {
            log.debug("Process '{}' ticket is already expired", processUUID);
        }
        return isExpired;
    }

    /**
     * Reads the flag that createPasswordResetTicket sets to true; the assertion rejects an unknown
     * UUID.
     */
    @Override
    public boolean isPasswordResetProcess(String processUUID) {
        IProcessTicket pt = processTicketRepository.findByUuid(processUUID);
        Assert.notNull(pt, "Process ticket must not be null!");
        return pt.isPasswordResetProcess();
    }

    /**
     * Returns the page after currentStepURL, or null when there is no ticket, no page list or no
     * following page.
     */
    @Override
    public String nextProcessStep(String processUUID, String currentStepURL) {
        IProcessTicket processTicket = processTicketRepository.findByUuid(processUUID);
        String nextStep = null; // Don't do anything per default
        if (null != processTicket) {
            List<String> pageList = processTicket.getPageList();
            if (null != pageList) {
                // indexOf yields -1 for a URL not in the list, so an unknown current step gives
                // index 0 and returns the first page. With four pages and the fourth as current,
                // index is 4, equal to size, so null is returned.
                int index = pageList.indexOf(currentStepURL) + 1; // determine next index
                if (index < pageList.size()) {
                    nextStep = pageList.get(index);
                }
            }
        }
        log.debug("Executing next step '{}' for process [{}]", nextStep, processUUID);
        return nextStep;
    }

    /**
     * Returns the value stored under the key, for example the new address under the email key
     * written by createEmailUpdateTicket.
     */
    @Override
    public String getProcessAttribute(String processUUID, String key) {
        return processTicketRepository.findByUuid(processUUID).getProcessTicketAttributes().get(key);
    }

    /**
     * Deletes every ticket of the user whose PROCESS_TYPE_ATTRIBUTE_NAME attribute equals
     * processType, whatever its expiration. A ticket with no attribute map or no type entry
     * evaluates to false and is kept.
     */
    @Override
    public void finishProcessTicketsOfTypeForUser(String userUuid, String processType) {
        processTicketRepository.findAllByUserUuid(userUuid)
                               .stream()
                               .filter(
                                       processTicket -> Optional.ofNullable(processTicket.getProcessTicketAttributes())
                                                                .flatMap(map -> Optional.ofNullable(map.get("PROCESS_TYPE_ATTRIBUTE_NAME")))
                                                                .map(String.class::cast)
                                                                .map(processType::equals)
                                                                .orElse(false)
                               )
                               .map(ProcessTicket.class::cast)
                               .forEach(processTicketRepository::delete);
    }

    // - - - - - - - - - - Setters - - - - - - - - - -

    @Autowired
    public void setAuthenticationTicketRepository(IAuthenticationTicketRepository authenticationTicketRepository) {
        this.authenticationTicketRepository = authenticationTicketRepository;
    }

    /**
     * Autowired setter for the configManager.
     * @param configManager configManager instance that should be used by this manager
     */
    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Autowired setter for the deliveryRepository.
     * @param deliveryRepository deliveryRepository instance that should be used by this manager
     */
    @Autowired
    public void setDeliveryRepository(IDeliveryRepository deliveryRepository) {
        this.deliveryRepository = deliveryRepository;
    }

    /**
     * Autowired setter for the processTicketRepository
     * @param processTicketRepository processTicketRepository instance that should be used by this manager.
     */
    @Autowired
    public void setProcessTicketRepository(IProcessTicketRepository processTicketRepository) {
        this.processTicketRepository = processTicketRepository;
    }

    @Autowired
    public void setSecuFormSubmissionAuthTicketRepository(ISecuFormSubmissionAuthTicketRepository secuFormSubmissionAuthTicketRepository) {
        this.secuFormSubmissionAuthTicketRepository = secuFormSubmissionAuthTicketRepository;
    }

    /**
     * The qualifier selects the bean named shareManager; configManager is chosen the same way in
     * its setter above.
     */
    @Autowired
    public void setShareManager(@Qualifier("shareManager") IShareManager shareManager) {
        this.shareManager = shareManager;
    }

    @Autowired
    public void setShareMembershipRepository(IShareMembershipRepository shareMembershipRepository) {
        this.shareMembershipRepository = shareMembershipRepository;
    }

    /**
     * Autowired setter for the userRepository
     * @param userRepository userRepository instance that should be used by this manager.
     */
    @Autowired
    public void setUserRepository(IUserRepository userRepository) {
        this.userRepository = userRepository;
    }

    /**
     * Applies UTF-8 form encoding, so a space becomes '+' and '&' becomes %26, which keeps each
     * value inside its own query parameter.
     */
    private String urlEncode(String unencoded) {
        return URLEncoder.encode(unencoded, StandardCharsets.UTF_8);
    }

    /**
     * Adds the configured validity to the given start. For example, start 1,000,000 with the
     * one-day fallback gives 87,400,000.
     */
    @Override
    public long calculateExpirationTimestamp(long startTimeInMilliseconds, String configKey, long defaultValue) {
        return startTimeInMilliseconds + getValidityInMilliseconds(configKey, defaultValue);
    }

    /**
     * The configured string is parsed by DateTimeUtil.stringToMillis. If that throws
     * ParseException or IllegalArgumentException, the default is used and a warning logged. Any
     * value that parses, including zero or a negative one, is used as is.
     */
    private long getValidityInMilliseconds(String configKey, long defaultValue) {
        String configString = configManager.findValueString(configKey);
        long millis = 0;
        try {
            millis = DateTimeUtil.stringToMillis(configString);
        } catch (ParseException | IllegalArgumentException e) {
            millis = defaultValue;
            log.warn(PARSE_LOG, configKey, configString, millis);
        }
        return millis;
    }

    /**
     * Treats the first argument as a start time and returns true while start plus validity lies in
     * the future. With one-day validity, a start 1,000 ms ago gives true and one two days ago
     * gives false.
     */
    @Override
    public boolean isStillInValidity(long offsetInMilliseconds, String configKey, long defaultValue) {
        return calculateExpirationTimestamp(offsetInMilliseconds, configKey, defaultValue) > System.currentTimeMillis();
    }

    /**
     * Measures the expiration from the current clock; every ticket-creating method in this class
     * goes through it.
     */
    protected long calculateCurrentExpirationTimestamp(String configKey, long defaultValue) {
        return calculateExpirationTimestamp(System.currentTimeMillis(), configKey, defaultValue);
    }

    /**
     * Decides the final page of createDownloadSignUpProcessTicket.
     */
    private boolean isLoginDisclaimerEnabled() {
        return configManager.findValueBoolean("dravanix.disclaimer.login.enabled");
    }

    /**
     * Runs in a read-only transaction. It asserts a non-empty UUID before the repository lookup
     * that loads the ticket together with its page list.
     */
    @Override
    @Transactional(readOnly = true)
    public IProcessTicket findProcessTicketByUuidWithPageList(String uuid) {
        Assert.notNullOrEmpty(uuid, "Process ticket uuid must not be null or empty!");
        return processTicketRepository.findByUuidWithPageList(uuid);
    }

}

/*
 * Handles submit boxes and the tickets through which senders upload to a box's recipient user.
 * Ticket creation checks subject and message length, finds or creates the sender user, creates a
 * transfer ticket, can send a notification with an authentication key, and publishes a creation
 * event. createSubmitShare later turns a ticket into a share: the recipient becomes a member, the
 * sender is invited by address, and the share's security level comes from the recipient's combined
 * group settings. Box lookups switch off boxes whose owner lacks the owner role. Numeric ticket
 * states decide whether a ticket may be reset and whether it counts as finished.
 */
package com.dravanix.server.manager.submit;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.LicensedNumberOfSharesExceededException;
import com.dravanix.exception.ShareNameAlreadyExistsException;
import com.dravanix.exception.ShareNameIsReservedException;
import com.dravanix.exception.ShareNameNotAllowedException;
import com.dravanix.exception.SubmitboxNameAlreadyExistsException;
import com.dravanix.exception.SubmitboxNameNotAllowedException;
import com.dravanix.exception.validation.MaxBodyLengthException;
import com.dravanix.exception.validation.MaxSubjectLengthException;
import com.dravanix.model.IRecipient;
import com.dravanix.model.ISender;
import com.dravanix.model.IShare;
import com.dravanix.model.ISubmitBox;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.ISubmitTicket;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.notification.domain.notification.application.NotifyAboutSubmitTicketCreatedService;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipDeviceId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipSessionId;
import com.dravanix.secuform.domain.submitbox.model.SubmitBoxTicketCreated;
import com.dravanix.server.manager.process.IProcessManager;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.manager.submit.exception.SubmitBoxRuntimeException;
import com.dravanix.server.manager.transfer.IUploadTransferManager;
import com.dravanix.server.manager.upload.IUploadManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.model.SubmitShare;
import com.dravanix.server.model.User;
import com.dravanix.server.persistence.submit.ISubmitBoxRepository;
import com.dravanix.server.persistence.submit.ISubmitTicketRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.server.service.AccountServiceImpl;
import com.dravanix.server.util.ShareExpirationInformer;
import com.dravanix.util.Assert;
import com.dravanix.util.StringUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("submitManager")
@Log4j2
@Setter
public class SubmitManagerImpl implements ISubmitManager {
	/**
	 * Upper bound on the message length; createSubmitTicket(String, ...) rejects longer, non-blank
	 * messages.
	 */
	@Value("${dravanix.delivery.body.maxsize}")
	private Integer maxBodySize;
	/**
	 * Upper bound on the subject length, applied like maxBodySize.
	 */
	@Value("${dravanix.delivery.subject.maxsize}")
	private Integer maxSubjectLength;
	private IUploadTransferManager uploadTransferManager;
	private IUploadManager uploadManager;
	private IShareManager shareManager;
	private IConfigManager configManager;
	private IProcessManager processManager;
	private IUserRepository userRepository;
	private ISubmitBoxRepository submitBoxRepository;
	private ISubmitTicketRepository submitTicketRepository;
	private IUserManager userManager;
	private ShareExpirationInformer shareExpirationInformer;
	private NotifyAboutSubmitTicketCreatedService notifyAboutSubmitTicketCreatedService;
	private DomainEventPublisher domainEventPublisher;
	/**
	 * Only read to take the session and device ids for the creation event.
	 */
	private HttpServletRequest httpServletRequest;
	private AccountServiceImpl accountService;

	@Override
	@Transactional
	public String createSubmitShare(String submitTicketUuid) throws ShareNameAlreadyExistsException, ShareNameIsReservedException, InviteUserToShareException, ShareNameNotAllowedException, LicensedNumberOfSharesExceededException {
		//find submit ticket
		var submitTicket = findSubmitTicketByUuid(submitTicketUuid);
		// The share belongs to the box's recipient, so expiry, membership and security level are
		// all taken from that user rather than the sender.
		var user = userRepository.findByUuid(submitTicket.getSubmitBox().getRecipientUuid());
		long submitShareExpiresAt = shareExpirationInformer.getMaxExpirationTimeInMillis(Optional.of(user));
		int securityLevel = findBestSecurityLevel(submitTicket);
		//create a new share
		IShare submitBoxShare = new SubmitShare(UUID.randomUUID().toString(), securityLevel, submitShareExpiresAt);
		// Reassigned so the later calls work on the instance that saveShare returns.
		submitBoxShare = shareManager.saveShare(submitBoxShare);
		//add the recipient to the share
		shareManager.addUsersToShare(submitBoxShare, List.of(user), true);
		//invite the sender
		shareManager.inviteUserToShare(submitBoxShare, List.of(submitTicket.getSender().getAddress()));
		// Links the ticket to the new share using the share's uuid and security level, so uploads
		// on this ticket go into that share.
		uploadManager.setupUploadTicket(submitBoxShare.getUuid(), submitBoxShare.getSecurityLevel(), null, submitTicket);
		return submitBoxShare.getUuid();
	}

	@Override
	@Transactional
	public void resetSubmitTicket(ISubmitTicket submitTicket) {
		// State 30 and above counts as committed; a ticket with state 25, for example, still
		// passes this check.
		Assert.notNull(submitTicket, "Submit ticket must not be null!");
		Assert.isFalse(submitTicket.getState() >= 30, "Resetting a committed upload is not possible. The reset upload method can only be called for uncommitted submit tickets.");
		String uuid = submitTicket.getUuid();
		//delete all submit box files and folders related to this ticket
		uploadManager.deleteFilesForUnfinishedUploadTicket(submitTicket);
		uploadManager.deleteFoldersForUnfinishedUploadTicket(submitTicket);
		//reset the upload progress of the ticket
		submitTicket.reset();
		log.info("Reset committed bytes of [{}] to {} bytes and authorized content length to {}", uuid, submitTicket.getBytesCommitted(),
				submitTicket.getAuthorizedContentLength());
		//set state back so the ticket can be used again
		submitTicket.setState(5);
		log.info("Submit Ticket [{}] was successfully reset.", uuid);
	}

    @Override
	@Transactional
    public ISubmitTicket createSubmitTicket(ISubmitBox submitBox, String username, String subject, String message, boolean create, boolean sendNotify) {
        log.debug("Creating submit ticket for '{}'", username);
        // The sender is looked up by address; an unknown address goes to createSubmitter, which
        // either creates the user or throws.
        var sender = (IUser) userRepository.findByAddress(username);
        if (sender == null) {
            sender = createSubmitter(username, create);
        }
        ISubmitTicket submitTicket;
        try {
            // The value returned for the new transfer ticket is used as the uuid for the
            // repository lookup. Any failure here, including a null ticket from the lookup, is
            // wrapped in SubmitBoxRuntimeException.
            var uploadTicket = uploadTransferManager.createTransferTicket(ISubmitTicket.class);
            submitTicket = findSubmitTicketByUuid(uploadTicket);
            submitTicket.setSubmitBox(submitBox);
            submitTicket.setSender(sender);
        } catch (Exception e) {
            throw new SubmitBoxRuntimeException("Unable to create ticket for user [" + sender.getUuid() + "]", e);
        }
		if (sendNotify) {
            // The authentication ticket's uuid is the key the notification carries.
            String uuid = processManager.createSubmitBoxAuthenticationTicket(submitTicket);
            log.debug("Created authentication key '{}' for ticket [{}]. Sending notification.", uuid, submitTicket.getUuid());
            notifyAboutSubmitTicketCreatedService.notifyAboutSubmitTicketCreated(submitBox, uuid, subject, message, submitTicket);
		} else
            log.info("Notification for '{}' skipped", submitTicket.getUuid());
        IRecipient recipient = submitTicket.getRecipient();
        log.info("Created submit ticket from '{}' for recipient user with uuid '{}'", sender.getAddress(), recipient != null ? recipient.getAddress() : "no recipient");
		// The event is published whether or not a notification was sent; sendNotify only affects
		// one of its flags.
		publishSubmitboxCreatedEvent(submitBox, sendNotify, submitTicket, (User) sender);

        return submitTicket;
	}

    private void publishSubmitboxCreatedEvent(final ISubmitBox submitBox, final boolean sendNotify, final ISubmitTicket submitTicket, final User sender) {
        // A null box uuid becomes a null id, while the ticket uuid must parse as a UUID or
        // UUID.fromString throws. The flag passed after the sender is true only when a
        // notification was requested and the logged-in user is the box's recipient.
        final SubmitBoxTicketCreated event = SubmitBoxTicketCreated.now(
                submitBox.getUuid() != null ? UUID.fromString(submitBox.getUuid()): null,
                UUID.fromString(submitTicket.getUuid()),
                sender,
                sendNotify && accountService.findLoggedInUser().getUuid().equals(submitBox.getRecipientUuid()),
                submitTicket.getSecurityLevel(),
                PipSessionId.fromRequestOrDefault(httpServletRequest),
                PipDeviceId.fromRequestOrDefault(httpServletRequest)
        );
        domainEventPublisher.publish(event);
    }

    private IUser createSubmitter(String address, boolean create) {
        // With create false, an unknown sender address ends ticket creation here.
        if (!create)
            throw new SubmitBoxRuntimeException("No user with address'" + address + "' found and creation of user is disabled.");
        // The new user is created with both flags set to true.
        IUser sender = userManager.createUser(address, true, true);
        log.info("Created submitbox user '{}' as submitter", sender.getAddress());
        return sender;
    }

    @Override
	@Transactional
	public IUploadTicket createSubmitTicket(String submitboxUuid, String sender, String subject, String message, boolean registerGuest, boolean sendNotify) {
		//check if submitbox exists
		var submitBox = findSubmitBoxAndCheckRoleByUuid(submitboxUuid);
		// findSubmitBoxAndCheckRoleByUuid may return a box that it has just disabled; only a
		// missing box is rejected here.
		if (submitBox == null)
			throw new IllegalArgumentException("Submit box '" + submitboxUuid + "' doesn't exist!");
		// Null or blank subjects skip the check. With a limit of 100, a 120-character subject
		// throws MaxSubjectLengthException(120, 100).
		if (StringUtils.isNotBlank(subject) && subject.length() > maxSubjectLength)
			throw new MaxSubjectLengthException(subject.length(), maxSubjectLength);
		if (StringUtils.isNotBlank(message) && message.length() > maxBodySize)
			throw new MaxBodyLengthException(message.length(), maxBodySize);
		return createSubmitTicket(submitBox, sender, subject, message, registerGuest, sendNotify);
	}

	@Override
	public ISender getSenderFromSubmitTicket(String submitTicketUuid) {
		var submitTicket = findSubmitTicketByUuid(submitTicketUuid);
		Assert.notNull(submitTicket, "Can't get SubmitTicket by given SubmitTicketUuid");
		return submitTicket.getSender();
	}


	@Override
	@Transactional
	public void deleteSubmitBoxesByRecipient(IUser user) {
		// Deletes by the recipient's uuid; the returned count is only logged.
		final int deleted = submitBoxRepository.deleteAllByRecipientUuid(user.getUuid());
		log.info("Deleted #{} submit boxes of user '{}'", deleted, user.getAddress());
	}

    @Override
	@Transactional
    public void deleteSubmitTicketsByUser(IUser user) {
        final Long userId = user.getId();
        // Attached files are removed through the user id first, then the tickets sent by that
        // user.
        final int attachmentsDeleted = submitTicketRepository.deleteTicketFiles(userId);
        log.info("Deleted #{} files attached to the submit ticket by the user id {}", attachmentsDeleted, userId);
        final int ticketsDeleted = submitTicketRepository.deleteAllBySender(user);
        log.info("Deleted #{} submit tickets of user {}", ticketsDeleted, user.getAddress());

    }

	@Override
	public int findBestSecurityLevel(ISubmitTicket submitTicket) {
		// The recipient's group configurations are combined before the two level flags are read
		// from it.
		IUser submitBoxRecipient = combineSettingsForSubmitRecipient(submitTicket);
		boolean security2Allowed = (boolean) configManager.findValueOnPropertyHolder("dravanix.submitbox.allow.security.level.2", submitBoxRecipient);
		boolean security4AllowedRaw = (boolean) configManager.findValueOnPropertyHolder("dravanix.submitbox.allow.security.level.4", submitBoxRecipient);
		//level 30 needs end-to-end encryption on the recipient and level 4 allowed, otherwise fall back to 10 or 0
		int level = submitBoxRecipient.isE2eEnabled() && security4AllowedRaw
						? 30
						: security2Allowed
								? 10
								: 0;
		log.debug("Found security level {} for ticket {}", level, submitTicket.getUuid());
		return level;
	}

	/**
	 * Resolves the recipient through the ticket's submit box, so the ticket must have a box with a
	 * recipient uuid.
	 */
	protected IUser combineSettingsForSubmitRecipient(ISubmitTicket submitTicket) {
		Assert.notNull(submitTicket, "No ticket defined to extract security level from.");
		return combineSettingsForSubmitRecipient(submitTicket.getSubmitBox().getRecipientUuid());
	}

	private IUser combineSettingsForSubmitRecipient(String uuid) {
		//get recipient and combine info
		IUser submitBoxRecipient = userManager.findUserByUuid(uuid);
		// Applies group configuration to the user so that findValueOnPropertyHolder also sees
		// settings from the user's groups.
		configManager.combineGroupConfigurations(submitBoxRecipient);
		return submitBoxRecipient;
	}

	@Override
	public ISubmitBox findSubmitBoxAndCheckRoleByName(String submitboxName) {
		// The argument is first matched as a box name and then as a box uuid, so either one finds
		// the box.
		ISubmitBox submitBox = submitBoxRepository.findByName(submitboxName);
		if (submitBox == null)
			submitBox = submitBoxRepository.findByUuid(submitboxName);
		onlyEnabledWhenOwnerHasRole(submitBox);
		return submitBox;
	}

	private void onlyEnabledWhenOwnerHasRole(ISubmitBox submitBox) {
		// Only an enabled box whose recipient lacks ROLE_SUBMITBOX_OWNER is changed; a null box
		// passes through untouched.
		if (submitBox != null && submitBox.isEnabled() && !userRepository.findByUuid(submitBox.getRecipientUuid()).isMemberOfRole("ROLE_SUBMITBOX_OWNER"))
			submitBox.setEnabled(false);
	}

	@Override
	public ISubmitBox findSubmitBoxAndCheckRoleByUuid(String submitboxUuid) {
		var submitBox = submitBoxRepository.findByUuid(submitboxUuid);
		onlyEnabledWhenOwnerHasRole(submitBox);
		return submitBox;
	}

	@Override
	public ISubmitTicket findSubmitTicketByUuid(String submitTicketUuid) {
		return submitTicketRepository.findByUuid(submitTicketUuid);
	}

	@Autowired
	public void setAccountService(AccountServiceImpl accountService) {
		this.accountService = accountService;
	}

	@Autowired
	public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
		this.configManager = configManager;
	}

	@Autowired
    public void setDomainEventPublisher(final DomainEventPublisher domainEventPublisher) {
        this.domainEventPublisher = domainEventPublisher;
    }

	@Autowired
	public void setHttpServletRequest(HttpServletRequest httpServletRequest) {
		this.httpServletRequest = httpServletRequest;
	}

	@Autowired
    public void setNotifyAboutSubmitTicketCreatedService(final NotifyAboutSubmitTicketCreatedService notifyAboutSubmitTicketCreatedService) {
        this.notifyAboutSubmitTicketCreatedService = notifyAboutSubmitTicketCreatedService;
    }

    @Autowired
	public void setProcessManager(@Qualifier("processManager") IProcessManager processManager) {
		this.processManager = processManager;
	}

	@Autowired
	public void setShareExpirationInformer(ShareExpirationInformer shareExpirationInformer) {
		this.shareExpirationInformer = shareExpirationInformer;
	}

	@Autowired
	public void setShareManager(@Qualifier("shareManager") IShareManager shareManager) {
		this.shareManager = shareManager;
	}

	@Autowired
	public void setSubmitBoxRepository(ISubmitBoxRepository submitBoxRepository) {
		this.submitBoxRepository = submitBoxRepository;
	}

	@Autowired
	public void setSubmitTicketRepository(ISubmitTicketRepository submitTicketRepository) {
		this.submitTicketRepository = submitTicketRepository;
	}

	@Autowired
	public void setUploadManager(@Qualifier("uploadManager") IUploadManager uploadManager) {
		this.uploadManager = uploadManager;
	}

	@Autowired
	public void setUploadTransferManager(@Qualifier("uploadTransferManager") IUploadTransferManager uploadTransferManager) {
		this.uploadTransferManager = uploadTransferManager;
	}

	@Autowired
	public void setUserManager(IUserManager userManager) {
		this.userManager = userManager;
	}

	@Autowired
	public void setUserRepository(IUserRepository userRepository) {
		this.userRepository = userRepository;
	}

	@Override
	@Transactional
	public ISubmitBox updateSubmitbox(ISubmitBox submitBox, String recipientUuid) throws SubmitboxNameNotAllowedException, SubmitboxNameAlreadyExistsException {
		// The passed box only supplies the new name and enabled flag; the changes are written to
		// the recipient's default submit box, which is returned.
		var recipient = userRepository.findByUuid(recipientUuid);
		//check name is not blank and contains only allowed chars
		if (isSubmitBoxNameAllowed(submitBox.getName()))
			throw new SubmitboxNameNotAllowedException("Submitbox name contains forbidden chars");
		ISubmitBox storedSubmitBox = submitBoxRepository.findByName(submitBox.getName());
		ISubmitBox userSubmitBox = recipient.getDefaultSubmitBox();
		// A taken name passes only when the box holding it is the recipient's own default box. If
		// that box is already called "sales", renaming it to "sales" passes; if another box holds
		// "sales", the exception is thrown.
		if (storedSubmitBox != null) {
			if (!StringUtils.equals(userSubmitBox.getUuid(), storedSubmitBox.getUuid()))
				throw new SubmitboxNameAlreadyExistsException("Submitbox name '" + submitBox.getName() + "' is already in use");
			else
				log.debug("Keeping the same submitbox name '{}'", storedSubmitBox.getName());
		}
		userSubmitBox.setName(submitBox.getName());
		userSubmitBox.setEnabled(submitBox.isEnabled());
		log.info("Updated submitbox: Submitbox '{}' is '{}'", userSubmitBox.getName(), userSubmitBox.isEnabled());
		return userSubmitBox;
	}

	// true when the name is blank or not alphanumeric
	private static boolean isSubmitBoxNameAllowed(String name) {
		return StringUtils.isBlank(name)
				|| !StringUtil.isAlphaNumeric(name);
	}

	@Override
	public boolean isSubmitTicketFinishedOrClosed(ITransferTicket ticket) {
		Assert.notNull(ticket, "TransferTicket must be given.");
		// States above 20 count as finished or closed: 20 returns false and 21 returns true.
		return ticket.getState() > 20;
	}

	@Override
	public Collection<String> checkSubmitBoxIsUsable(ISubmitBox submitBox) {
		IUser recipient = combineSettingsForSubmitRecipient(submitBox.getRecipientUuid());
		var allowedSecurityLevels = checkSubmitBoxSecurityLevels(recipient);
		return !allowedSecurityLevels.isEmpty()
				? new HashSet<>(allowedSecurityLevels)
				: new HashSet<>();
	}

	private Collection<String> checkSubmitBoxSecurityLevels(IUser recipient) {
		var errors = new HashSet<String>();
		boolean security2Allowed = (boolean) configManager.findValueOnPropertyHolder("dravanix.submitbox.allow.security.level.2", recipient);
		boolean security4Allowed = (boolean) configManager.findValueOnPropertyHolder("dravanix.submitbox.allow.security.level.4", recipient);
		if (!security2Allowed && !security4Allowed) {
			errors.add("noSecurityLevelsAllowed");
		}
		// Only the level-4 flag set and e2e disabled gives the
		// "onlyLevel4AllowedRecipientMissingSecupass" code. findBestSecurityLevel would then fall
		// through to 0, because it needs e2e for 30 and the level-2 flag for 10.
		if (!security2Allowed && security4Allowed && !recipient.isE2eEnabled()) {
			errors.add("onlyLevel4AllowedRecipientMissingSecupass");
		}
		return errors;
	}
}

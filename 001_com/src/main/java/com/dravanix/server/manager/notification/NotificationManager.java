/*
 * Provides the shared base for email notifications: configuration values injected from properties,
 * collaborators injected through setters, and helpers that turn message ids into localized and
 * prefixed subjects. A subject is built in three steps. getNewFilesInShareSubject picks a singular
 * or plural key. getPrefixedAndLocalizedSubject resolves that key through getLocalizedMessage,
 * using the caller's language or else the locale from getSystemLocale. The configured prefix is
 * then prepended. sendToCustomerStats builds one EmailNotification for the configured stats
 * address and hands it to the no-cycle reliable manager. The end-to-end-encrypted dataroom access
 * notice is passed straight to its domain service.
 */
package com.dravanix.server.manager.notification;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IFileNode;
import com.dravanix.notification.domain.notification.application.ConfirmSubmitboxSubmissionService;
import com.dravanix.notification.domain.notification.application.NotifyAboutE2eeDataroomFileAccessToBeGrantedService;
import com.dravanix.notification.domain.notification.infrastructure.ProduceXDravanixHeaders;
import com.dravanix.server.dto.DTOAssembler;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.manager.template.ITemplateManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.notification.EmailNotification;
import com.dravanix.server.notification.ReliableEmailNotificationManagerImpl;
import com.dravanix.server.notification.ReliableEmailNotificationNoCycleManagerImpl;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.util.LocaleUtil;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Log4j2
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class NotificationManager extends ReliableEmailNotificationManagerImpl
		implements INotificationManager {
	public static final String SUBJECT_SEPARATOR = " - ";
	public static final String CC_SEPARATOR = ",";
	/**
	 * Names of the custom SMTP headers, kept protected so subclasses and the package can set the
	 * same header keys on outgoing mail.
	 */
	protected static final String SHARE_UUID_SMTP_HEADER = "X-DRAVANIX-MailUuid";
	protected static final String SHARE_SEC_LEVEL_SMTP_HEADER = "X-DRAVANIX-MailSecLevel";
	protected static final String SHARE_BASE_URL_SMTP_HEADER = "X-DRAVANIX-BaseUrl";
	protected static final String SHARE_FILE_COUNT_SMTP_HEADER = "X-DRAVANIX-FileCount";
	protected static final String SHARE_CONTENT_LENGTH_SMTP_HEADER = "X-DRAVANIX-ContentLength";
	protected static final String SHARE_CLIENT_AGENT_SMTP_HEADER = "X-DRAVANIX-Agent";
	protected static final String SHARE_NOTIFICATION_TYPE_SMTP_HEADER = "X-DRAVANIX-Type";

	private static final String NON_EXISTING_USER_SUFFIX = "@NON_EXISTING_USER";
	/**
	 * Default kept for the remote address and session id when a log entry does not supply them.
	 */
	private static final String NOT_AVAILABLE_PLACEHOLDER = "N/A";

	// Email subjects message source ids
	private static final String MSG_SUBJECT_SUBMIT_TICKET_CREATED = "notify.subject.submitTicketCreated";
	private static final String MSG_SUBJECT_SUBMIT_CONFIRMATION = "notify.subject.submitConfirmation";
	private static final String MSG_SUBJECT_DOWNLOAD_COMMITTED = "notify.subject.downloadCommitted";
	private static final String MSG_SUBJECT_PASSWORD_RESET = "notify.subject.passwordReset";
	private static final String MSG_SUBJECT_SERVER_SETUP_SUCCESSFUL = "notify.subject.serverSetupSuccessful";
	private static final String MSG_SUBJECT_EMAIL_UPDATE = "notify.subject.emailUpdate";
	private static final String MSG_SUBJECT_USER_DATA = "notify.subject.userData";
	private static final String MSG_SUBJECT_USER_ACTIVATION = "notify.subject.userActivation";
	private static final String MSG_SUBJECT_SECUPASS_ACTIVATED = "notify.subject.secupassActivated";
	private static final String MSG_SUBJECT_PASSWORD_RESET_SUCCESSFUL = "notify.subject.passwordResetSuccessful";
	private static final String MSG_SUBJECT_SHARE_WELCOME = "notify.subject.shareWelcome";
	private static final String MSG_SUBJECT_SHARE_MEMBERSHIP_ACTIVATED = "notify.subject.shareMembershipActivated";
	private static final String MSG_SUBJECT_SHARE_MEMBERSHIP_DELETED = "notify.subject.shareMembershipDeleted";
	private static final String MSG_SUBJECT_TRIAL_PERIOD_STARTED = "notify.subject.trialPeriodStarted";
	private static final String MSG_SUBJECT_TRIAL_PERIOD_REMINDER = "notify.subject.trialPeriodReminder";
	private static final String MSG_SUBJECT_TRIAL_PERIOD_EXPIRED = "notify.subject.trialPeriodExpired";
	private static final String MSG_SUBJECT_MAX_LICENSED_SECUROOMS_USERS_EXCEEDED = "notify.subject.max.licensed.securooms.users.exceeded";
	private static final String MSG_SUBJECT_MAX_LICENSED_SECUROOMS_USERS_EXCEEDED_BESTANDSKUNDEN = "notify.subject.max.licensed.securooms.users.exceeded.bestandskunden";
	private static final String MSG_SUBJECT_BRUTEFORCE_ADMIN = "notify.subject.bruteforce.admin";
	private static final String MSG_SUBJECT_BRUTEFORCE_USER_DISABLED = "notify.subject.bruteforce.user.disabled";
	private static final String MSG_SUBJECT_BRUTEFORCE_USER_NOTIFIED = "notify.subject.bruteforce.user.notified";
	private static final String MSG_SUBJECT_E2E_DELIVERY_REDISTRIBUTABLE = "notify.subject.e2EDeliveryRedistributable";
	/**
	 * Protected so subclasses can resolve these onboarding subjects through
	 * getPrefixedAndLocalizedSubject.
	 */
	protected static final String MSG_SUBJECT_DATAROOM_ONBOARDING_INVITATION = "notify.subject.dataroomOnboardingInvitation";
	protected static final String MSG_SUBJECT_E2EE_DATAROOM_ONBOARDING_INVITATION = "notify.subject.e2eeDataroomOnboardingInvitation";
	private static final String MSG_SUBJECT_DATAROOM_ACTIVITY = "notify.subject.dataroomActivity";
	private static final String MSG_SUBJECT_FOLDER_ONBOARDING_INVITATION = "notify.subject.folderOnboardingInvitation";
	private static final String MSG_SUBJECT_PROMPT_CHANGE_PASSWORD = "notify.subject.promptChangePassword";
	private static final String MSG_SUBJECT_NOTIFY_ACCOUNT_DELETE = "notify.subject.account.cleanup.delete";
	private static final String MSG_SUBJECT_NOTIFY_ACCOUNT_DISABLE = "notify.subject.account.cleanup.disable";
	private static final String MSG_SUBJECT_NOTIFY_DELIVERY_FAILURE = "notify.subject.notify.delivery.failure";
	/**
	 * These two keys are chosen by getNewFilesInShareSubject and receive the file count as the
	 * first message argument and the share name as the second.
	 */
	private static final String MSG_SUBJECT_NOTIFY_NEW_FILES_IN_SHARE_SINGULAR = "notify.subject.new.files.in.share.singular";
	private static final String MSG_SUBJECT_NOTIFY_NEW_FILES_IN_SHARE_PLURAL = "notify.subject.new.files.in.share.plural";
	private static final String MSG_SUBJECT_NOTIFY_NOW_ACCESSIBLE_DELIVERY = "notify.subject.now.accessbile.delivery";
	private static final String MSG_SUBJECT_NOTIFY_SUBMITTED_SECUFORM_DELIVERY = "notify.subject.submitted.secuform.delivery";
	private static final String MSG_SUBJECT_NOTIFY_ACCOUNT_CREATED = "notify.subject.account.created";
	private static final String MSG_SUBJECT_REVIEW_FAILED = "notify.subject.review.failed";
	private static final String MSG_SUBJECT_FILE_REVIEW_FAILED = "notify.subject.file.review.failed";
	private static final String MSG_SUBJECT_FILES_DELETED = "notify.subject.paused.deletedFiles";
	// template model ids
	private static final String SHARE_MODEL = "share";
	private static final String DELIVERY_MODEL = "delivery";
	private static final String CREATED_BY = "createdBy";
	private static final String RECIPIENT = "recipient";
	private static final String SHARE_INFO_MODEL = "shareInfo";
	private static final String MESSAGE_ENCRYPTED_MODEL = "messageEncrypted";
	private static final String SHARE_MEMBERSHIP_CREATOR_MODEL = "shareMembershipCreator";

	private static final String TRIAL_USER_MODEL = "trialUsers";
	private static final String TRIAL_PERIOD_MODEL = "trialPeriod";
	private static final String AUTH_KEY = "authKey";
	private static final String IS_ANONYMOUS_SENDER = "isAnonymousSender";
	private static final String IS_SENDER_ADDRESS_SPOOFED = "isSenderAddressSpoofed";
	private static final String OWNER_ADDRESS = "ownerAddress";
	private static final String ACCESS_ROLE_NAME = "accessRoleName";
	private static final String USERNAME = "username";
	private static final String MODEL_SECURITY_LEVEL = "securityLevel";

	protected static final String MSG_SUBJECT_FREE_TRIAL_WELCOME = "notify.subject.freetrial.welcome";

	protected final static String MSG_SUBJECT_DATAROOM_ACCESS_RECEIVED = "notify.subject.dataroomAccessReceived";
	protected final static String MSG_SUBJECT_E2EE_DATAROOM_ACCESS_RECEIVED_FOR_USER_WITH_SECUPASS = "notify.subject.e2eeDataroomAccessReceivedForUserWithSecupass";
	protected final static String MSG_SUBJECT_E2EE_DATAROOM_ACCESS_RECEIVED_FOR_USER_WITHOUT_SECUPASS = "notify.subject.e2eeDataroomAccessReceivedForUserWithoutSecupass";
	protected final static String MSG_SUBJECT_FOLDER_ACCESS_RECEIVED = "notify.subject.folderAccessReceived";
	protected final static String MSG_SUBJECT_DATAROOM_ACCESS_PENDING = "notify.subject.dataroomAccessPending";
	protected final static String MSG_SUBJECT_E2EE_DATAROOM_FILE_ACCESS_GRANTED = "notify.subject.e2eedataroomfileaccessgranted";

	@Value("${dravanix.email.from.name}")
	@Getter
	@Setter
	protected String fromName;

	@Value("${dravanix.email.from.address}")
	@Getter
	@Setter
	protected String fromAddress;

	/**
	 * The empty initializer is replaced by the injected property; when the property resolves to an
	 * empty string, getSubjectPrefix adds nothing to subjects.
	 */
	@Value("${dravanix.notification.subject.prefix}")
	@Setter
	@Getter
	private String subjectPrefix = "";

	/**
	 * Only To address of the mails built by sendToCustomerStats.
	 */
	@Value("${dravanix.customer.stats.email}")
	@Getter
	@Setter
	private String customerStatsEmail;

	@Value("${dravanix.layout.email.paragraph.style}")
	@Getter
	@Setter
	private String paragraphStyle;

	@Value("${dravanix.base.url}")
	@Getter
	@Setter
	private String dravanixBaseUrl;

	@Value("${dravanix.version}")
	@Getter
	@Setter
	private String versionNumber;

	@Value("${dravanix.build}")
	@Getter
	@Setter
	private String buildNumber;

	/**
	 * When empty, getSystemLocale falls back to defaultLanguage instead of this value.
	 */
	@Value("${dravanix.notification.template.email.language}")
	@Getter
	@Setter
	private String templateLanguage;

	/**
	 * Fixed fallback language with no setter and no property binding.
	 */
	@Getter
	private String defaultLanguage = "en";

	@Value("${dravanix.max.licensed.securooms.users.exceeded.bestandskunden.address}")
	@Getter
	@Setter
	private String maxLicensedSecuroomsUsersExceededBestandskundenAddress;

	@Getter
	private MessageSource messageSource;

	@Getter
	private IConfigManager configManager;

	@Getter
	private ISecurityManager securityManager;

	@Getter
	private IShareManager shareManager;

	@Getter
	private ITemplateManager templateManager;

	@Getter
	private DTOAssembler assembler;

	@Getter
	private IDeliveryShareRepository deliveryShareRepository;

	@Getter
	private IFileNodeRepository fileNodeRepository;

	@Getter
	private IUserManager userManager;

	@Getter
	private FromAndEnvelopeAddressSetter fromAndEnvelopeAddressSetter;

	@Getter
	private ConfirmSubmitboxSubmissionService confirmSubmitboxSubmissionService;

	@Getter
	private NotifyAboutE2eeDataroomFileAccessToBeGrantedService notifyAboutE2eeDataroomFileAccessToBeGrantedService;

	@Getter
	private ProduceXDravanixHeaders produceXDravanixHeaders;

	/*
	 * Uses ReliableEmailNotificationNoCycleManagerImpl directly instead of
	 * the reliable email notification manager interface to avoid a cyclic
	 * dependency.
	 */
	@Getter
	private ReliableEmailNotificationNoCycleManagerImpl reliableEmailNotificationNoCycleManager;

	/**
	 * Assigned only as a side effect of getSystemLocale, so the getter returns null until some
	 * localized message has been resolved without an explicit language.
	 */
	@Getter
	private Locale defaultLocale;

	@Autowired
	public void setAssembler(DTOAssembler assembler) {
		this.assembler = assembler;
	}

	@Autowired
	public void setConfigManager(
			@Qualifier("configManager") IConfigManager configManager) {
		this.configManager = configManager;
	}

	@Autowired
	public void setConfirmSubmitboxSubmissionService(
			ConfirmSubmitboxSubmissionService confirmSubmitboxSubmissionService) {
		this.confirmSubmitboxSubmissionService = confirmSubmitboxSubmissionService;
	}

	@Autowired
	public void setDeliveryShareRepository(
			IDeliveryShareRepository deliveryShareRepository) {
		this.deliveryShareRepository = deliveryShareRepository;
	}

	@Autowired
	public void setFileNodeRepository(IFileNodeRepository fileNodeRepository) {
		this.fileNodeRepository = fileNodeRepository;
	}

	@Autowired
	public void setFromAndEnvelopeAddressSetter(
			FromAndEnvelopeAddressSetter fromAndEnvelopeAddressSetter) {
		this.fromAndEnvelopeAddressSetter = fromAndEnvelopeAddressSetter;
	}

	@Lazy
	@Autowired
	public void setMessageSource(
			@Qualifier("messageSource") MessageSource messageSource) {
		this.messageSource = messageSource;
	}

	@Autowired
	public void setNotifyAboutE2eeDataroomFileAccessToBeGrantedService(
			NotifyAboutE2eeDataroomFileAccessToBeGrantedService notifyAboutE2eeDataroomFileAccessToBeGrantedService) {
		this.notifyAboutE2eeDataroomFileAccessToBeGrantedService = notifyAboutE2eeDataroomFileAccessToBeGrantedService;
	}

	@Autowired
	public void setProduceXDravanixHeaders(ProduceXDravanixHeaders produceXDravanixHeaders) {
		this.produceXDravanixHeaders = produceXDravanixHeaders;
	}

	@Autowired
	public void setSecurityManager(
			@Qualifier("securityManager") ISecurityManager securityManager) {
		this.securityManager = securityManager;
	}

	@Autowired
	public void setShareManager(
			@Qualifier("shareManager") IShareManager shareManager) {
		this.shareManager = shareManager;
	}

	@Autowired
	public void setTemplateManager(
			@Qualifier("templateManager") ITemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	@Autowired
	public void setUserManager(IUserManager userManager) {
		this.userManager = userManager;
	}

	/**
	 * The concrete no-cycle type is used by sendToCustomerStats, not the sending methods this
	 * class inherits.
	 */
	@Autowired
	public void setReliableEmailNotificationNoCycleManager(
			ReliableEmailNotificationNoCycleManagerImpl reliableEmailNotificationNoCycleManager) {
		this.reliableEmailNotificationNoCycleManager = reliableEmailNotificationNoCycleManager;
	}

	/**
	 * Tries to extract the attacker's remote address and session id from a
	 * number of log infos in the following form: "RemoteAddress:203.0.113.5;
	 * SessionID:0F14FC862136F65DFCB74E964BB22E88"
	 * 
	 * @param logInfos
	 *            The log infos
	 * 
	 * @return The extracted attacker information
	 */
	protected AttackerInfo extractAttackerInfo(List<String> logInfos) {
		// Both values start as the placeholder, so an empty list, or an entry that lacks one of
		// the two parts, still yields a complete result.
		String remoteAddress = NOT_AVAILABLE_PLACEHOLDER;
		String sessionId = NOT_AVAILABLE_PLACEHOLDER;

		// Entries are scanned in list order, and a null list throws NullPointerException here.
		for (String logInfo : logInfos) {
			if (logInfo.contains("RemoteAddress:")) {
				String[] infoParts = logInfo.split(";");

				for (String infoPart : infoParts) {
					if (infoPart.startsWith("RemoteAddress:")) {
						// replace strips every occurrence of the marker, not only the leading one,
						// and leaves the rest of the part as the value.
						remoteAddress = infoPart.replace("RemoteAddress:", "");
					} else if (infoPart.startsWith("SessionID:")) {
						sessionId = infoPart.replace("SessionID:", "");
					}
				}

				// Only the first entry containing the marker is parsed; later entries are ignored
				// even if that entry had no session id.
				break;
			}
		}

		return new AttackerInfo(remoteAddress, sessionId);
	}

	/**
	 * Looks up each uuid in input order and drops those the repository returns null for. Duplicate
	 * uuids yield duplicate nodes, and Stream.toList returns an unmodifiable list.
	 */
	protected List<IFileNode> findFileNodesByUuids(List<String> fileUuids) {
		return fileUuids.stream().map(fileUuid -> fileNodeRepository.findByUuid(fileUuid))
				.filter(Objects::nonNull).toList();
	}

	/**
	 * Returns the localized message for the given message id using the given
	 * language, or the system locale if no language is given.
	 * 
	 * @param id
	 *            The message id
	 * @param language
	 *            The language, may be empty
	 * @param args
	 *            Any required parameters
	 * 
	 * @return The localized message
	 */
	protected String getLocalizedMessage(String id, String language,
			Object... args) {
		Locale locale;
		// A non-empty language is lowercased before parsing, so "DE" becomes the locale "de". A
		// string LocaleUtils cannot parse throws IllegalArgumentException.
		if (StringUtils.isNotEmpty(language)) {
			locale = LocaleUtils.toLocale(language.toLowerCase());
		} else {
			// A null or empty language uses the configured template language, or "en" when that is
			// unset.
			locale = getSystemLocale();
		}
		// The args fill the numbered placeholders of the message; a key with no message for the
		// locale and no fallback makes MessageSource throw NoSuchMessageException.
		return messageSource.getMessage(id, args, locale);
	}

	protected String getNewFilesInShareSubject(String shareName, String language,
			int amountFiles) {
		// Only a count of exactly 1 takes the singular key; 0, negative and larger counts all use
		// the plural one. For 3 files, the plural message receives {0}=3 and {1}=the share name.
		if (amountFiles == 1) {
			return getPrefixedAndLocalizedSubject(MSG_SUBJECT_NOTIFY_NEW_FILES_IN_SHARE_SINGULAR,
					language,
					amountFiles, shareName);
		}

		return getPrefixedAndLocalizedSubject(MSG_SUBJECT_NOTIFY_NEW_FILES_IN_SHARE_PLURAL,
				language,
				amountFiles, shareName);
	}

	protected String getPrefixedAndLocalizedSubject(String id, String language,
			Object... args) {
		// Localization happens before prefixing, so the prefix is never translated and never
		// treated as a message placeholder.
		return getPrefixedSubject(getLocalizedMessage(id, language, args));
	}

	/**
	 * Returns the prefixed subject based on the given one.
	 * 
	 * @param subject
	 *            The subject
	 * 
	 * @return The prefixed subject
	 */
	private String getPrefixedSubject(String subject) {
		return getSubjectPrefix() + subject;
	}

	/**
	 * Returns the subject prefix in case it is configured. Otherwise, an empty
	 * string is returned.
	 * 
	 * @return The subject prefix
	 */
	private String getSubjectPrefix() {
		// A prefix "[QA]" turns "Subject" into "[QA] Subject"; a null or empty prefix adds neither
		// text nor the separating space.
		return StringUtils.isEmpty(subjectPrefix) ? "" : subjectPrefix + " ";
	}

	private Locale getSystemLocale() {
		// The locale is recomputed and stored on every call, so a later setTemplateLanguage takes
		// effect on the next message resolved without an explicit language.
		if (StringUtils.isEmpty(templateLanguage)) {
			this.defaultLocale = LocaleUtil.getLocale(defaultLanguage);
			return defaultLocale;
		}
		this.defaultLocale = LocaleUtil.getLocale(templateLanguage);
		return defaultLocale;
	}

	@Override
	public void sendE2eeDataroomFilesAccessToBeGrantedNotification(
			UUID inviterUuid,
			UUID invitedUuid,
			UUID dataroomId,
			String dataroomName) {
		// Pure delegation; all four arguments are passed on unchanged and nothing is sent from
		// this class.
		notifyAboutE2eeDataroomFileAccessToBeGrantedService.notify(inviterUuid,
				invitedUuid,
				dataroomId,
				dataroomName);
	}

	/**
	 * The transaction applies only when this method is called through the Spring proxy, not by a
	 * direct call from inside this object.
	 */
	@Override
	@Transactional
	public void sendToCustomerStats(String subject, String body, String notificationType) {
		final EmailNotification emailNotification = new EmailNotification();
		emailNotification.setToAddress(customerStatsEmail);
		emailNotification.setSubject(subject);
		// From and envelope addresses come from the shared setter's system settings rather than
		// from the fromName and fromAddress fields.
		fromAndEnvelopeAddressSetter.setSystemFromAddressAndEnvelopeAddress(emailNotification);
		emailNotification.setBody(body);
		emailNotification.setNotificationType(notificationType);
		// Sending goes through the separately injected manager, so
		// reliableEmailNotificationNoCycleManager must have been injected before this method runs.
		reliableEmailNotificationNoCycleManager.sendEmailNotification(emailNotification);
	}

	/**
	 * Immutable pair of remote address and session id with value-based equality over both fields.
	 * The all-args constructor overwrites the placeholder initializers, so a null argument is
	 * stored as null.
	 */
	@Getter
	@EqualsAndHashCode
	@AllArgsConstructor
	protected final static class AttackerInfo {
		private String attackerRemoteAddress = NOT_AVAILABLE_PLACEHOLDER;
		private String attackerSessionId = NOT_AVAILABLE_PLACEHOLDER;
	}

}

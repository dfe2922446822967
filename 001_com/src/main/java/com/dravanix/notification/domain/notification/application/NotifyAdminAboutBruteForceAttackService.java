/*
 * Mails a notice about repeated authentication failures for an account, with a title, subject and
 * body that depend on whether the account was locked. notifyAdminAboutBruteForceAttack resolves
 * the account by username and then by email. If neither matches, it uses a placeholder user when
 * the enabled flag is set; otherwise it returns without sending anything. It reads the remote
 * address from the log entries and formats the time once. It then sends one localized mail to each
 * configured address, or to the "admin" account's email when none are configured. The two @Value
 * fields are set by Spring after construction, so the public method relies on the bean being fully
 * initialized.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.MailtextTypeData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.model.User;
import com.dravanix.util.DateTimeUtil;

import io.vavr.control.Either;

import java.util.Arrays;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;

public class NotifyAdminAboutBruteForceAttackService extends BaseNotificationService {

	/**
	 * Appended to an unknown identifier so that the placeholder user's name cannot be mistaken for
	 * a stored account; for example, "jdoe" becomes "jdoe@NON_EXISTING_USER".
	 */
	private static final String NON_EXISTING_USER_SUFFIX = "@NON_EXISTING_USER";

	protected final IUserManager userManager;

	/**
	 * This flag is read only when the identifier matches no account, where it decides between
	 * sending with a placeholder user and sending nothing; known accounts are notified regardless
	 * of it.
	 */
	@Value("${dravanix.bruteforce.notification.enabled}")
	private boolean bruteForceNotificationEnabled;

	/**
	 * An empty array switches delivery to the "admin" account; otherwise each entry receives its
	 * own mail.
	 */
	@Value("${dravanix.bruteforce.notification.mails}")
	private String[] bruteForceConfiguredRecipients;

	@Getter(AccessLevel.PROTECTED)
	private final NotificationType notificationType = NotificationType.NOTIFY_ADMIN_BRUTE_FORCE_ATTACK;

	public NotifyAdminAboutBruteForceAttackService(RenderTemplate renderTemplate,
												   QueueNotificationForSending queueNotificationForSending, ConfigManagerAdapter configManagerAdapter,
												   TemplateMessages templateMessages, CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
												   IUserManager userManager) {
		super(queueNotificationForSending, renderTemplate, createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
		this.userManager = userManager;
	}

	public void notifyAdminAboutBruteForceAttack(
			String userIdentifier, boolean accountLocked, List<String> logInfos, long attackTime, int maxAuthFailures) {

		IUser targetUser = getUserOrDummy(userIdentifier);
		// The result is null only for an unknown identifier with the flag off, and in that case no
		// mail is queued.
		if (targetUser == null) {
			return;
		}
		// The remote address, recipient list and time string are computed once, so every recipient
		// receives the same values.
		var attackerInfo = extractAttackerInfo(logInfos);
		var recipients = Arrays.asList(bruteForceConfiguredRecipients);
		var attackTimeStr = DateTimeUtil.getDateTime(attackTime);
		// With no configured addresses, the mail goes to the email of the account named "admin",
		// in that account's language.
		if (recipients.isEmpty()) {
			var admin = userManager.findUserByUsername("admin");
			var templateHolder = getTemplateHolder(admin.getLanguage());
			var subject = getSubject(accountLocked, templateHolder);
			queueNotificationForSending(createTemplateData(
							templateHolder, accountLocked, targetUser, attackTimeStr, maxAuthFailures, attackerInfo),
					admin.getEmail(), subject);
		} else {
			recipients.forEach(recipient -> {
				// The language comes from the account registered under the configured address,
				// or is the default language if that address has no account, while the mail
				// goes to that address itself.
				var recipientUser = userManager.findUserByEmail(recipient);
				var templateHolder = getTemplateHolder(recipientUser != null ? recipientUser.getLanguage() : null);
				var subject = getSubject(accountLocked, templateHolder);
				// The template data is rebuilt for each recipient because the language, and so the
				// text, can differ from one recipient to the next.
				queueNotificationForSending(createTemplateData(
								templateHolder, accountLocked, targetUser, attackTimeStr, maxAuthFailures, attackerInfo),
						recipient, subject);
			});
		}
	}

	/**
	 * true selects the DISABLED subject key and false the NOTIFIED one; the caller passes
	 * accountLocked here.
	 */
	private static String getSubject(boolean disableUser, TemplateHolder templateHolder) {
		return disableUser ? templateHolder.prefixedSubject(TemplateMessageKey.BRUTEFORCE_ADMIN_SUBJECT_DISABLED) :
				templateHolder.prefixedSubject(TemplateMessageKey.BRUTEFORCE_ADMIN_SUBJECT_NOTIFIED);
	}

	Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
			TemplateHolder templateHolder, boolean disable, IUser attackedUser, String attackTimeStr, int maxAttempts, AttackerInfo attackerInfo) {

		// The title and body are chosen by the same flag, so they always match, and both bodies
		// take the same arguments in the same order: username, time string, remote address,
		// maximum attempts and base URL.
		return templateHolder.possibleTemplateDataAlreadyChecked(
				disable ?
						templateHolder.mainTitle(TemplateMessageKey.BRUTEFORCE_ADMIN_MAIN_TITLE_DISABLED) :
						templateHolder.mainTitle(TemplateMessageKey.BRUTEFORCE_ADMIN_MAIN_TITLE_NOTIFIED),

				MailtextTypeData.from(
						disable ?
								templateHolder.mainBody(TemplateMessageKey.BRUTEFORCE_ADMIN_MAIN_BODY_DISABLED, attackedUser.getUsername(),
										attackTimeStr, attackerInfo.attackerRemoteAddress(), maxAttempts, configManagerAdapter.getBaseUrl()
								) :
								templateHolder.mainBody(TemplateMessageKey.BRUTEFORCE_ADMIN_MAIN_BODY_NOTIFIED, attackedUser.getUsername(),
										attackTimeStr, attackerInfo.attackerRemoteAddress(), maxAttempts, configManagerAdapter.getBaseUrl()
								)
				));
	}

	/**
	 * The username is tried before the email, so an identifier that is one account's username and
	 * another account's email resolves to the username match.
	 */
	private IUser getUserOrDummy(String userIdentifer) {
		var user = userManager.findUserByUsername(userIdentifer);
		if (user == null) {
			var userByEmail = userManager.findUserByEmail(userIdentifer);
			if (userByEmail == null) {
				if (bruteForceNotificationEnabled) {
					// Unknown user: build a dummy user from the identifier so the notification can still be sent
					String nonExistingUserIdentifer = userIdentifer + NON_EXISTING_USER_SUFFIX;
					return new User(nonExistingUserIdentifer, nonExistingUserIdentifer);
				}
				return null;
			}
			return userByEmail;
		}
		return user;
	}

	/**
	 * Helper method which extracts the remote address and session id of the attacker from the given authentication failure information.
	 *
	 * @param attackLocations locations the attack was performed from
	 * @return {@link AttackerInfo}
	 */
	private AttackerInfo extractAttackerInfo(List<String> attackLocations) {
		// If no entry carries the marker, both values stay null, and the record turns them into
		// "n.a.".
		String attackerRemoteAddress = null;
		String attackerSessionId = null;
		for (String location : attackLocations) {
			if (!location.contains("RemoteAddress:")) {
				continue;
			}
			String[] partsRemoteAddress = location.split(";");
			for (String substring : partsRemoteAddress) {
				if (substring.startsWith("RemoteAddress:")) {
					attackerRemoteAddress = substring.replace("RemoteAddress:", "");
				} else if (substring.startsWith("SessionID:")) {
					attackerSessionId = substring.replace("SessionID:", "");
				}
			}
			// Stops after the first matching entry, so later entries never overwrite the values
			// already found.
			break;
		}
		return new AttackerInfo(attackerRemoteAddress, attackerSessionId);
	}

	/**
	 * The compact constructor replaces a null, empty or blank value with "n.a.", so the mail body
	 * always has text for the address.
	 */
	private record AttackerInfo(String attackerRemoteAddress, String attackerSessionId) {

		private AttackerInfo {
			attackerRemoteAddress = StringUtils.isNotBlank(attackerRemoteAddress) ?
					attackerRemoteAddress :
					"n.a.";
			attackerSessionId = StringUtils.isNotBlank(attackerSessionId) ?
					attackerSessionId :
					"n.a.";
		}

	}

}

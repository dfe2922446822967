/*
 * Sends an email to a user after a brute-force attack on their account, with wording that depends
 * on whether the account was disabled. The user is looked up by username and then by email, and an
 * unknown user ends the call without sending anything. The message keys for the subject, title and
 * body are picked from the same isUserDisabled flag, so the three parts always match. The
 * inherited getTemplateHolder supplies text in the user's language, and the inherited
 * queueNotificationForSending takes the built template data, the user's address and the subject.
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

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.Getter;

/**
 * Sends a notification about a brute-force attack to the users email.
 */
public class NotifyUserAboutBruteForceAttackService extends BaseNotificationService {

	/**
	 * Used only by getUser, for the two lookups.
	 */
	protected final IUserManager userManager;

	@Getter(value = AccessLevel.PROTECTED, onMethod = @__(@Override))
	private final NotificationType notificationType = NotificationType.NOTIFY_USER_BRUTE_FORCE_ATTACK;

	/**
	 * Hands the five template and queue collaborators to the base constructor, in the base's own
	 * order, and keeps the user manager for lookups.
	 */
	public NotifyUserAboutBruteForceAttackService(RenderTemplate renderTemplate,
												  QueueNotificationForSending queueNotificationForSending, ConfigManagerAdapter configManagerAdapter,
												  TemplateMessages templateMessages, CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
												  IUserManager userManager) {
		super(queueNotificationForSending, renderTemplate, createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
		this.userManager = userManager;
	}

	/**
	 * @param isUserDisabled indicates if the user has been disabled
	 */
	public void notifyUserAboutBruteForceAttack(String userName, boolean isUserDisabled) {
		// The argument may be a username or an email address, because getUser tries both.
		IUser user = getUser(userName);
		// If neither lookup matches, the method returns quietly: no mail is queued and no
		// exception is thrown.
		if (user == null) {
			return;
		}
		TemplateHolder templateHolder = getTemplateHolder(user.getLanguage());

		String emailSubject = isUserDisabled ?
				templateHolder.prefixedSubject(TemplateMessageKey.BRUTEFORCE_USER_SUBJECT_DISABLED) :
				templateHolder.prefixedSubject(TemplateMessageKey.BRUTEFORCE_USER_SUBJECT_NOTIFIED);

		// createTemplateData runs before the queue call, and its Either result is passed on
		// unchanged.
		queueNotificationForSending(createTemplateData(templateHolder, isUserDisabled, user), user.getAddress(), emailSubject);
	}

	/**
	 * The body always gets user.getUsername(), even when the caller passed an email address. For
	 * example, a lookup that matched on email still greets the user by account name.
	 */
	Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(TemplateHolder templateHolder, boolean isUserDisabled, IUser user) {
		return templateHolder.possibleTemplateDataAlreadyChecked(
				isUserDisabled ?
						templateHolder.mainTitle(TemplateMessageKey.BRUTEFORCE_USER_MAIN_TITLE_DISABLED) :
						templateHolder.mainTitle(TemplateMessageKey.BRUTEFORCE_USER_MAIN_TITLE_NOTIFIED),
				MailtextTypeData.from(isUserDisabled ?
						templateHolder.mainBody(TemplateMessageKey.BRUTEFORCE_USER_MAIN_BODY_DISABLED, user.getUsername()) :
						templateHolder.mainBody(TemplateMessageKey.BRUTEFORCE_USER_MAIN_BODY_NOTIFIED, user.getUsername())));
	}

	/**
	 * The username lookup comes first. Only when it returns null is the same string tried as an
	 * email, and null is returned if that also fails.
	 */
	protected IUser getUser(String userNameOrEmail) {
		IUser user = userManager.findUserByUsername(userNameOrEmail);
		return user == null ? userManager.findUserByEmail(userNameOrEmail) : user;
	}
}

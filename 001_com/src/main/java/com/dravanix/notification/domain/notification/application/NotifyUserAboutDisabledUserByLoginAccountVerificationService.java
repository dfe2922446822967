/*
 * Emails a user whose account was disabled during login account verification, putting the
 * maxSolveAttempts limit into the body. The caller supplies a resolved IUser, so no lookup happens
 * here. The user must not be null, because user.getLanguage() is called first. The subject, title
 * and body come from a template holder in the user's language, and the built template data goes to
 * the user's address.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.MailtextTypeData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyUserAboutDisabledUserByLoginAccountVerificationService extends BaseNotificationService {

	/**
	 * The Lombok-generated protected getter overrides the superclass's getNotificationType(),
	 * which ties every message from this service to this type.
	 */
	@Getter(value = AccessLevel.PROTECTED, onMethod = @__(@Override))
	private final NotificationType notificationType = NotificationType.NOTIFY_LOGIN_ACCOUNT_VERIFICATION_EMAIL_USER_DISABLED;

	public NotifyUserAboutDisabledUserByLoginAccountVerificationService(RenderTemplate renderTemplate,
																		QueueNotificationForSending queueNotificationForSending,
																		ConfigManagerAdapter configManagerAdapter,
																		TemplateMessages templateMessages,
																		CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {

		// Only the base collaborators are needed, because this service does no user lookup.
		super(queueNotificationForSending, renderTemplate, createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
	}

	public void notifyUserAboutDisabledUser(IUser user, int maxSolveAttempts) {
		TemplateHolder templateHolder = getTemplateHolder(user.getLanguage());

		// No message key is passed, so the subject does not vary with the input, unlike the
		// brute-force service, which picks between two keys.
		String emailSubject = templateHolder.prefixedSubject();

		// The template data is built before queueing, and the recipient is always the user's own
		// address.
		queueNotificationForSending(createTemplateData(templateHolder, maxSolveAttempts), user.getAddress(), emailSubject);
	}

	/**
	 * maxSolveAttempts is the only value that varies the content. It goes into the body, while the
	 * title takes no arguments.
	 */
	Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(TemplateHolder templateHolder, int maxSolveAttempts) {
		return templateHolder.possibleTemplateDataAlreadyChecked(
				templateHolder.mainTitle(),
				MailtextTypeData.from(templateHolder.mainBody(maxSolveAttempts))
		);
	}
}

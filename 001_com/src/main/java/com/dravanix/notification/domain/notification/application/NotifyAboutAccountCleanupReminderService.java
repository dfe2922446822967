/*
 * Reminds one user that an account cleanup action will happen in a given number of days.
 * notifyAboutAccountCleanupReminder localizes the action name in the user's language and builds
 * the template data through createTemplateData. It queues the mail to the user's address with a
 * subject made from the action and the days. Last, it stamps the user with the time the reminder
 * was sent.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.config.type.AccountCleanupAction;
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

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutAccountCleanupReminderService extends BaseNotificationService {
	/**
	 * Lombok generates a protected getter, so the base class receives the fixed cleanup-reminder
	 * type.
	 */
	@Getter(AccessLevel.PROTECTED)
	private final NotificationType notificationType = NotificationType.NOTIFY_ACCOUNT_CLEANUP_REMINDER;

	public NotifyAboutAccountCleanupReminderService(
			RenderTemplate renderTemplate,
			QueueNotificationForSending queueNotificationForSending,
			ConfigManagerAdapter configManagerAdapter,
			TemplateMessages templateMessages,
			CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections
	) {
		super(
				queueNotificationForSending,
				renderTemplate,
				createTemplateDataWithDefaultSections,
				templateMessages,
				configManagerAdapter
		);
	}

	public void notifyAboutAccountCleanupReminder(IUser user, int remainingDays, AccountCleanupAction cleanupAction) {
		TemplateHolder templateHolder = getTemplateHolder(user.getLanguage());

		// The enum constant's name is the lookup key for the localized action text;
		// createTemplateData repeats the same lookup because it only receives the enum.
		String action = templateHolder.getLocalizedEnumMessage(TemplateMessageKey.ACCOUNTCLEANUP_ACTION, cleanupAction.name());
		queueNotificationForSending(
				createTemplateData(
						remainingDays,
						cleanupAction,
						templateHolder
				),
				user.getAddress(),
				templateHolder.prefixedSubject(
						action,
						remainingDays
				)
		);
		// Records the current time in epoch milliseconds on the given user object; it is reached
		// only when queueing returned without throwing.
		user.setLastCleanupReminderSent(System.currentTimeMillis());
	}

	/**
	 * The localized action and remaining days fill both the title and body, and the body also gets
	 * the configured base URL for links back to the server.
	 */
	Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
			int remainingDays,
			AccountCleanupAction cleanupAction,
			TemplateHolder templateHolder
	) {
		String action = templateHolder.getLocalizedEnumMessage(TemplateMessageKey.ACCOUNTCLEANUP_ACTION, cleanupAction.name());
		return templateHolder.possibleTemplateDataAlreadyChecked(
				templateHolder.mainTitle(
						remainingDays,
						action
				),
				MailtextTypeData.from(
						templateHolder.mainBody(
								configManagerAdapter.getTemplateConfigData().getBaseUrl().getUri(),
								remainingDays,
								action
						)
				)
		);
	}

}

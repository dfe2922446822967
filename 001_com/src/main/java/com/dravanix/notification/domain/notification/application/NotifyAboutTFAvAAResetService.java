/*
 * Builds and queues a mail telling a user about a TFAvAA reset, in the user's language.
 * notifyAboutTFAvAAReset gets the message templates for that language through the inherited
 * getTemplateHolder. It then passes three things to the inherited queueNotificationForSending: the
 * result of createTemplateData, the user's address and the prefixed subject. createTemplateData
 * returns an Either, so a failure to build the "/login" link reaches the queueing step as
 * validation errors on the left side rather than as an exception.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.HttpReference;
import com.dravanix.notification.domain.template.model.MailtextButtonTypeData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutTFAvAAResetService extends BaseNotificationService {

	/**
	 * Lombok generates a protected getter for this fixed type, so the base class can ask which
	 * notification it is handling.
	 */
	@Getter(AccessLevel.PROTECTED)
	private final NotificationType notificationType = NotificationType.NOTIFY_TFAVAA;

	public NotifyAboutTFAvAAResetService(QueueNotificationForSending queueNotificationForSending,
										 RenderTemplate renderTemplate, CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
										 TemplateMessages templateMessages, ConfigManagerAdapter configManagerAdapter) {
		super(queueNotificationForSending, renderTemplate, createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
	}

	public void notifyAboutTFAvAAReset(IUser user) {
		var templateHolder = getTemplateHolder(user.getLanguage());
		// The template data is built before queueing and is handed over as an Either even when it
		// failed; what happens to a failed result is decided by the base class.
		queueNotificationForSending(createTemplateData(user, templateHolder), user.getAddress(), templateHolder.prefixedSubject());
	}

	Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
			IUser user, TemplateHolder templateHolder) {

		var title = templateHolder.mainTitle();
		// The body receives the configured base URL as a string and the username, in that order.
		var body = templateHolder.mainBody(configManagerAdapter.getTemplateConfigData().getBaseUrl().getUri().toString(), user.getUsername());

		// The link is built relative to the configured base; if that fails, its validation errors
		// are returned unchanged and no title or body is assembled into template data.
		Either<ArgumentRelatedValidationErrors, HttpReference> button = configManagerAdapter.createRelativeLink("/login");
		if (Result.hasFailed(button)) {
			return Result.fail(Result.getFailure(button));
		}
		// The body and a button made from the successful link form the mail text, which together
		// with the title gives the returned Either.
		return templateHolder.possibleTemplateDataAlreadyChecked(title, MailtextButtonTypeData.from(body, templateHolder.mainButton(button)));
	}

}

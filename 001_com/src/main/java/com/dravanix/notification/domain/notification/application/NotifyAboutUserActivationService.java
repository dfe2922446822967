/*
 * Builds and queues the mail that carries a user's activation link. notifyAboutUserActivation
 * picks templates for the user's language and builds template data. It then queues the mail to the
 * user's address under the prefixed subject. createTemplateData puts the user's UUID and the key
 * stored in the "activation.key" property into a relative link to the activation page. A failure
 * to build that link comes back as the left side of the Either.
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
import com.dravanix.notification.domain.template.model.TextField;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutUserActivationService extends BaseNotificationService {

	@Getter(AccessLevel.PROTECTED)
	private final NotificationType notificationType = NotificationType.NOTIFY_ACTIVATION_LINK;

	public NotifyAboutUserActivationService(RenderTemplate renderTemplate,
											QueueNotificationForSending queueNotificationForSending, ConfigManagerAdapter configManagerAdapter,
											TemplateMessages templateMessages, CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {
		super(queueNotificationForSending, renderTemplate, createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
	}

	public void notifyAboutUserActivation(IUser user) {
		var templateHolder = getTemplateHolder(user.getLanguage());
		queueNotificationForSending(createTemplateData(user, templateHolder), user.getAddress(), templateHolder.prefixedSubject());
	}

	Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
			IUser user, TemplateHolder templateHolder) {

		// The key is read from the user's "activation.key" property and is placed in the query
		// string next to the UUID.
		String activationKey = user.getProperty("activation.key");
		TextField title = templateHolder.mainTitle();
		// For example, UUID u1 and key k1 give "/webui/activateUser.html?userUuid=u1&key=k1",
		// resolved against the configured base URL.
		Either<ArgumentRelatedValidationErrors, HttpReference> button = configManagerAdapter.createRelativeLink("/webui/activateUser.html?userUuid=" + user.getUuid() + "&key=" + activationKey);
		// If the link cannot be built, its validation errors are returned as they are, and no
		// template data is produced.
		if (Result.hasFailed(button)) {
			return Result.fail(Result.getFailure(button));
		}
		// Here the body takes no arguments, unlike the reset service; all the user-specific parts
		// of this mail are in the button link.
		return templateHolder.possibleTemplateDataAlreadyChecked(title,
				MailtextButtonTypeData.from(templateHolder.mainBody(), templateHolder.mainButton(button)));
	}

}

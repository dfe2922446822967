/*
 * Builds and queues a mail holding a link to reset the user's password, identified by the given
 * key and the user's email. createTemplateData URL-encodes the email and builds a relative
 * "/reset-password" link from the key and the encoded email. It then combines a title filled with
 * the host of the configured base URL, a subject line filled with the username, the body and the
 * button. Link failures are returned as the left side of the Either. notifyAboutUserData queues
 * the result to the user's address.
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
import com.dravanix.notification.domain.template.model.DetailsmapMailtextButtonTypeData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;

import io.vavr.control.Either;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutUserDataService extends BaseNotificationService {

	@Getter(AccessLevel.PROTECTED)
	private final NotificationType notificationType = NotificationType.NOTIFY_USER_DATA;

	public NotifyAboutUserDataService(RenderTemplate renderTemplate,
									  QueueNotificationForSending queueNotificationForSending, ConfigManagerAdapter configManagerAdapter,
									  TemplateMessages templateMessages, CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {
		super(queueNotificationForSending, renderTemplate, createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
	}

	public void notifyAboutUserData(IUser user, String passwordResetAuthenticationKey) {
		var templateHolder = getTemplateHolder(user.getLanguage());
		// This service uses the unprefixed subject(), while the other services here use
		// prefixedSubject().
		queueNotificationForSending(createTemplateData(user, passwordResetAuthenticationKey, templateHolder), user.getAddress(), templateHolder.subject());
	}

	Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
			IUser user, String passwordResetAuthenticationKey, TemplateHolder templateHolder) {

		var email = URLEncoder.encode(user.getEmail(), StandardCharsets.UTF_8);
		// The key is inserted as given and the encoded email follows as the second parameter;
		// failure of the link stops the build below.
		var button = configManagerAdapter.createRelativeLink("/reset-password?processTicket=" + passwordResetAuthenticationKey + "&email=" + email);
		if (Result.hasFailed(button)) {
			return Result.fail(Result.getFailure(button));
		}
		return templateHolder.possibleTemplateDataAlreadyChecked(
				templateHolder.mainTitle(configManagerAdapter.getTemplateConfigData().getBaseUrl().getUri().getHost()),
				DetailsmapMailtextButtonTypeData.from(templateHolder.mainSubject(user.getUsername()), templateHolder.mainBody(), templateHolder.mainButton(button)));
	}

}

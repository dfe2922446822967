/*
 * Sends a two-factor code as a short plain message to an email-to-SMS gateway address rather than
 * to the user's mailbox. Four inputs are checked first, and the first bad one throws
 * IllegalArgumentException. The text comes from templateMessages.getRawMessage, which combines a
 * TFA prefix key and a body key with the code, in the user's language. It is sent through
 * queueBareNotificationForSending, so no template data is built or rendered.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;

import lombok.AccessLevel;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

public class TfaNotificationService extends BaseNotificationService {

	/**
	 * The protected getter generated by Lombok overrides the superclass's, fixing the type for
	 * these messages.
	 */
	@Getter(value = AccessLevel.PROTECTED, onMethod = @__(@Override))
	private final NotificationType notificationType = NotificationType.NOTIFY_TFA;

	public TfaNotificationService(QueueNotificationForSending queueNotificationForSending, RenderTemplate renderTemplate,
								  CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections, TemplateMessages templateMessages, ConfigManagerAdapter configManagerAdapter) {
		super(queueNotificationForSending, renderTemplate, createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
	}

	public void sendTFANotification(String tfaCode, String subject, String emailToSmsProviderAddress, IUser user) {
		// The checks run in this order: user, subject, gateway address, code. StringUtils.isBlank
		// rejects null, empty and whitespace-only strings, so a subject of only spaces also
		// throws.
		if (user == null) {
			throw new IllegalArgumentException("user cannot be null");
		}
		if (StringUtils.isBlank(subject)) {
			throw new IllegalArgumentException("subject can not be empty or null");
		}
		if (StringUtils.isBlank(emailToSmsProviderAddress)) {
			throw new IllegalArgumentException("email-to-sms provider address can not be empty");
		}
		if (StringUtils.isBlank(tfaCode)) {
			throw new IllegalArgumentException("tfa code can not be empty");
		}

		// The holder is used here only for its language.
		TemplateHolder templateHolder = getTemplateHolder(user.getLanguage());

		// send email to mobile provider for tfa sms
		queueBareNotificationForSending(
				emailToSmsProviderAddress,
				subject,
				templateMessages.getRawMessage(
						templateHolder.getLanguage(),
						TemplateMessageKey.TFA_PREFIX,
						TemplateMessageKey.TFA_NOTIFICATION_BODY,
						tfaCode
				)
		);
	}
}

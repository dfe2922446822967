/*
 * Builds EmailNotification objects and hands them to the reliable email manager. Every variant
 * goes through createEMailNotification first, which fills in the subject, recipient, type string,
 * body and headers and sets the system sender. The spoofing and daemon variants then replace that
 * sender before sending, so they must run after creation.
 */
package com.dravanix.notification.domain.notification.infrastructure;

import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.server.manager.notification.FromAndEnvelopeAddressSetter;
import com.dravanix.server.model.User;
import com.dravanix.server.notification.EmailNotification;
import com.dravanix.server.notification.ReliableEmailNotificationNoCycleManagerImpl;

import java.util.Map;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class QueueNotificationForSending {

	/**
	 * Receives every finished notification. The sender setter is called once or twice per mail,
	 * depending on the variant.
	 */
	private final ReliableEmailNotificationNoCycleManagerImpl reliableEmailNotificationNoCycleManager;
	private final FromAndEnvelopeAddressSetter fromAndEnvelopeAddressSetter;

	/**
	 * A convenience overload that passes null for the extra headers.
	 */
	public void queueNotificationForSending(NotificationType notificationType, String renderedNotificationTemplate, String recipientAddress, String subject) {
		queueNotificationForSending(notificationType, renderedNotificationTemplate, recipientAddress, subject, null);
	}

	public void queueNotificationForSending(NotificationType notificationType, String renderedNotificationTemplate, String recipientAddress, String subject, Map<String, String> additionalHeaders) {
		EmailNotification emailNotification = createEMailNotification(notificationType, renderedNotificationTemplate, recipientAddress, subject, additionalHeaders);

		reliableEmailNotificationNoCycleManager.sendEmailNotification(emailNotification);
	}
	/**
	 * The sender override has to come after createEMailNotification, because creation always sets
	 * the system sender. Swapping the two steps would leave the system address in place.
	 */
	public void queueNotificationForSendingWithSpoofing(NotificationType notificationType, String renderedNotificationTemplate, String recipientAddress, String subject, Map<String, String> additionalHeaders, User sender) {
		EmailNotification emailNotification = createEMailNotification(notificationType, renderedNotificationTemplate, recipientAddress, subject, additionalHeaders);

		// set the sender as from address
		fromAndEnvelopeAddressSetter.setFromAddressAndEnvelopeAddress(emailNotification, sender);

		reliableEmailNotificationNoCycleManager.sendEmailNotification(emailNotification);
	}

	/**
	 * It takes no headers, because null is passed to creation, and the sender is always the
	 * mail-daemon address.
	 */
	public void queueNotificationForSendingDaemon(NotificationType notificationType, String renderedNotificationTemplate, String recipientAddress, String subject) {
		EmailNotification emailNotification = createEMailNotification(notificationType, renderedNotificationTemplate, recipientAddress, subject, null);

		fromAndEnvelopeAddressSetter.setMailDaemonFromAddressAndEnvelopeAddress(emailNotification);

		reliableEmailNotificationNoCycleManager.sendEmailNotification(emailNotification);
	}

	/**
	 * Only the type's getType() string is stored on the notification, not the type itself.
	 */
	private EmailNotification createEMailNotification(NotificationType notificationType, String renderedNotificationTemplate, String recipientAddress, String subject, Map<String, String> additionalHeaders) {
		EmailNotification emailNotification = new EmailNotification();
		emailNotification.setSubject(subject);
		emailNotification.setToAddress(recipientAddress);
		emailNotification.setNotificationType(notificationType.getType());
		emailNotification.setBody(renderedNotificationTemplate);
		// This may be null when called from the shorter overloads or the daemon variant, and it is
		// stored as given.
		emailNotification.setHeader(additionalHeaders);

		// default for all notifications, which will be overwritten in certain cases
		fromAndEnvelopeAddressSetter.setSystemFromAddressAndEnvelopeAddress(emailNotification);

		return emailNotification;
	}
}

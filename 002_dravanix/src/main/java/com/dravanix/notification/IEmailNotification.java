/*
 * An email kept as an entity, with notification type, retry count, created and sent timestamps,
 * and a settable envelope address.
 */
package com.dravanix.notification;

import com.dravanix.model.IEntity;

public interface IEmailNotification extends IEntity, IEmail {

	// --Getter-/-Setter-Methods------------------------------------------------

	long getCreatedTimestamp();

	String getNotificationType();

	int getRetries();

	long getSentTimestamp();

	void setSentTimestamp(final long sentTimestampValue);

	void setEnvelopeAddress(String reversePath);
}

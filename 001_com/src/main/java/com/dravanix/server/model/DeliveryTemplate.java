/*
 * A cached JPA entity holding the template a DeliveryShare refers to: an eagerly loaded message, a
 * language code of at most two characters and an ordered list of recipient ids. The string
 * constructor wraps the subject and text into a Message and delegates to the IMessage constructor.
 * The message can be set only once, while the recipients can be replaced at any time. Only
 * setRecipients cleans the list.
 */
package com.dravanix.server.model;

import com.dravanix.exception.MessageAlreadySetException;
import com.dravanix.model.IDeliveryTemplate;
import com.dravanix.model.IEntity;
import com.dravanix.model.IMessage;

import jakarta.persistence.Cacheable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.OneToOne;
import jakarta.persistence.OrderColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity
@Cacheable
@NoArgsConstructor
@Getter
@Cache(usage=CacheConcurrencyStrategy.READ_WRITE)
public class DeliveryTemplate extends BaseEntity implements IDeliveryTemplate {

	private static final long serialVersionUID = 7545162563752604084L;

	@OneToOne(targetEntity = Message.class, fetch = FetchType.EAGER, orphanRemoval = true)
	@Cascade(value = CascadeType.SAVE_UPDATE)
	private IMessage message;

	@Column(length = 2)
	private String language;

	@ElementCollection
	@OrderColumn
	private List<String> recipients = new ArrayList<>();


	public DeliveryTemplate(String message, String subject, String language, List<String> recipients) {
		// Message takes the subject first, so the order is swapped relative to this constructor's
		// parameters.
		this(new Message(subject, message), language, recipients);
	}

	/**
	 * @param message the message of the delivery
	 * @param language the language, cut to two characters
	 * @param recipients the recipient ids
	 */
	public DeliveryTemplate(IMessage message, String language, List<String> recipients) {

		this.message = message;
		// The caller's list is stored by reference as is, without the null filtering and
		// lowercasing that setRecipients applies.
		this.recipients = recipients;
		// StringUtils.left keeps at most the first two characters and returns null for null, so
		// "en-US" is stored as "en".
		this.language = StringUtils.left(language, 2);
	}

	public String getLanguage() {
		return language;
	}

	@Override
	public IMessage getMessage() {
		return message;
	}

	public void setMessage(IMessage message) throws MessageAlreadySetException {

		// A message set by a constructor counts as well, so any later call throws
		// MessageAlreadySetException.
		if (this.message == null) {
			this.message = message;
		} else {
			throw new MessageAlreadySetException("The message can only be set once.");
		}
	}

	@Override
	public List<String> getRecipients() {
		return recipients;
	}

	public void setRecipients(List<String> recipients) {
		// A null list becomes an empty list. Otherwise null entries are dropped and the rest are
		// lowercased into a new list, so ["Bob", null, "ANN"] becomes ["bob", "ann"].
		this.recipients =
				Objects.nonNull(recipients) ? recipients.stream().filter(Objects::nonNull).map(String::toLowerCase).collect(Collectors.toList()) : new ArrayList<>();
	}

	@Override
	public Class<? extends IEntity> getType() {
		return DeliveryTemplate.class;
	}

}

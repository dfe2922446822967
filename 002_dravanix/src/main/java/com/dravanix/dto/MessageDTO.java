/*
 * Carries a mail's subject and body as an entity DTO, and getType reports this concrete class.
 */
package com.dravanix.dto;

import com.dravanix.model.IEntity;
import com.dravanix.model.IMessage;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Subject and body of a mail.
 */
@Getter
@Setter
@NoArgsConstructor
public class MessageDTO extends BaseEntityDTO implements IMessage {

	private static final long serialVersionUID = -8411254830207161190L;

	private String subject;

	private String body;

	/**
	 * Sets only subject and body; the inherited entity fields keep their defaults.
	 */
	public MessageDTO(String subject, String body) {
		this.subject = subject;
		this.body = body;
	}

	@Override
	public Class<? extends IEntity> getType() {
		return MessageDTO.class;
	}
}

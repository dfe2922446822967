/*
 * RegistrationException that holds the rejected recipients as one string and reports it as
 * metadata under "forbiddenRecipients".
 */
package com.dravanix.exception;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

public class RecipientNotAllowedException extends RegistrationException implements IMetadataHoldingException {

	private static final long serialVersionUID = -3206277648020272161L;

	@Getter
	private final String forbiddenRecipients;

	public RecipientNotAllowedException(final String message, final String recipients) {
		super(message);
		forbiddenRecipients = recipients;
	}

	/**
	 * Uses a HashMap rather than Map.of, so a null recipient string becomes a null value instead
	 * of throwing.
	 */
	@Override
	public Map<String, String> getMetadata() {
		final Map<String, String> map = new HashMap<>(1);
		map.put("forbiddenRecipients", getForbiddenRecipients());
		return map;
	}

}

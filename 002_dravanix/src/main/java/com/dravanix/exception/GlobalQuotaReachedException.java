/*
 * RegistrationException that records available and required byte counts. It exposes both,
 * formatted by FileUtil.bytesToString, as metadata for whatever renders the error.
 */
package com.dravanix.exception;

import com.dravanix.util.FileUtil;

import java.util.Map;

import lombok.Getter;

public class GlobalQuotaReachedException extends RegistrationException implements IMetadataHoldingException {
	private static final long serialVersionUID = 917034129942713890L;

	@Getter private final long spaceAvailable;
	@Getter private final long spaceRequired;

	public GlobalQuotaReachedException(final String msg, final long spaceAvailable, final long spaceRequired) {
		super(msg);
		this.spaceAvailable = spaceAvailable;
		this.spaceRequired = spaceRequired;
	}

	/**
	 * Builds a new map on each call from the two formatted strings. Map.of rejects null values, so
	 * both formatters must return non-null text.
	 */
	@Override
	public Map<String, String> getMetadata() {
		return Map.of("spaceAvailableFormatted", getSpaceAvailableFormatted(), "spaceRequiredFormatted", getSpaceRequiredFormatted());
	}

	public String getSpaceAvailableFormatted() {
		return FileUtil.bytesToString(spaceAvailable);
	}

	public String getSpaceRequiredFormatted() {
		return FileUtil.bytesToString(spaceRequired);
	}

}

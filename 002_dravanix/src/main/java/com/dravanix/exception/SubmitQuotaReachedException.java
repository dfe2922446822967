/*
 * Unchecked exception recording the bytes uploaded and the authorized submit size. Both are
 * exposed only as strings formatted by FileUtil.bytesToString, either one by one or together as
 * metadata.
 */
package com.dravanix.exception;

import com.dravanix.util.FileUtil;

import java.util.Map;

public class SubmitQuotaReachedException extends RuntimeException implements IMetadataHoldingException {

	private static final long serialVersionUID = 4099286889567840366L;

	/**
	 * Raw byte counts have no getters; callers see only the formatted strings below.
	 */
	private final long bytesUploaded;
	private final long authorizedSubmitSize;

	public SubmitQuotaReachedException(final String message, final long bytesUploaded, final long authorizedSubmitSize) {
		super(message);
		this.bytesUploaded = bytesUploaded;
		this.authorizedSubmitSize = authorizedSubmitSize;
	}

	public String getAuthorizedSubmitSizeFormatted() {
		return FileUtil.bytesToString(authorizedSubmitSize);
	}

	public String getBytesUploadedFormatted() {
		return FileUtil.bytesToString(bytesUploaded);
	}

	/**
	 * Map.of builds an immutable map and throws on a null value, so each formatted string must be
	 * non-null.
	 */
	@Override
	public Map<String, String> getMetadata() {
		return Map.of("authorizedSubmitSizeFormatted", getAuthorizedSubmitSizeFormatted(), "bytesUploadedFormatted", getBytesUploadedFormatted());
	}
}

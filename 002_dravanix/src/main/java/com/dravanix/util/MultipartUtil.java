/*
 * Builds a ";"-separated multipart descriptor from a segment content reference.
 */
package com.dravanix.util;

import com.dravanix.content.IClientSegmentContentReference;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class MultipartUtil {

	public static final String	DESCRIPTION_SEPARATOR	= ";";

	/**
	 * Field order is upload ticket UUID, deliverable UUID, index, content length, transfer hash,
	 * length. The result has no trailing separator, for example "u;d;3;100;h;200". Values are not
	 * escaped, so a ";" inside a value would shift the fields that follow it.
	 */
	public static String generateDescriptorFromSegmentContentRef(final IClientSegmentContentReference pSegmentContentRef) {
		final StringBuilder sb = new StringBuilder();
		sb.append(pSegmentContentRef.getUploadTicketUuid());
		sb.append(DESCRIPTION_SEPARATOR);

		sb.append(pSegmentContentRef.getDeliverableUuid());
		sb.append(DESCRIPTION_SEPARATOR);

		sb.append(pSegmentContentRef.getIndex());
		sb.append(DESCRIPTION_SEPARATOR);

		sb.append(pSegmentContentRef.getContentLength());
		sb.append(DESCRIPTION_SEPARATOR);

		sb.append(pSegmentContentRef.getTransferHash());
		sb.append(DESCRIPTION_SEPARATOR);

		sb.append(pSegmentContentRef.getLength());
		return sb.toString();
	}

}

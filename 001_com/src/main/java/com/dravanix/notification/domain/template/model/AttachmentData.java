/*
 * Immutable attachment summary made only through from; Lombok makes the constructor throw on a
 * null first file or summary, while size and count may be null.
 */
package com.dravanix.notification.domain.template.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AttachmentData {
	@NonNull
	TextField firstFile;
	TextField firstFileSize;
	TextField fileCount;
	@NonNull
	TextField fileSummary;

	public static AttachmentData from(TextField firstFile, TextField firstFileSize, TextField fileCount,
			TextField fileSummary) {
		return new AttachmentData(firstFile, firstFileSize, fileCount, fileSummary);
	}
}

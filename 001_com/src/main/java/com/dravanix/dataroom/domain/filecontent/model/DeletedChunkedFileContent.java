/*
 * Marks chunked file content as deleted. request() builds the deletion event that the repository
 * receives, and callers check for this type in the result to confirm that deletion happened.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class DeletedChunkedFileContent implements ChunkedFileContent {
	@NonNull
	FileId fileIdUsedForName;

	public static DeletedChunkedFileContent from(final FileId forFile) {
		return new DeletedChunkedFileContent(forFile);
	}

	public static ChunkedFileContentDeleted request(final FileId forFile) {
		return ChunkedFileContentDeleted.now(forFile);
	}
}

/*
 * Asks the chunked file contents repository to delete a file's chunked content, and reports
 * failure as an optional error.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;

import java.util.Optional;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class DeleteChunkedFileContentService {
	private final ChunkedFileContents chunkedFileContents;

	public Optional<ChunkedFileContentError>
	deleteChunkedFileContent(final FileId forFile) {
		final var chunkedFileContentDeleteResult =
				chunkedFileContents.trigger(DeletedChunkedFileContent.request(forFile));

		// Any result other than a DeletedChunkedFileContent, null included, counts as
		// COULD_NOT_DELETE. An empty Optional means success.
		if (!(chunkedFileContentDeleteResult instanceof DeletedChunkedFileContent)) {
			return Optional.of(ChunkedFileContentError.COULD_NOT_DELETE);
		}

		return Optional.empty();
	}
}

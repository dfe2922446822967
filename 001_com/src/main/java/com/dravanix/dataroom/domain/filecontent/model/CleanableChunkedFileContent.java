/*
 * Models chunked file content that can still be cleaned up, and builds the cleanup-request events
 * for it. The two request overloads differ by the failure they record: an allocation failure is
 * paired with a maximal chunk offset, an upload failure with a single chunk offset.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class CleanableChunkedFileContent implements ChunkedFileContent {
	@NonNull
	FileId fileIdUsedForName;

	static ChunkedFileContentCleanUpRequestedDueToAllocationError request(final FileId forFile,
																		  final FileSize fileSize,
																		  final ChunkOffset maximalChunkOffset,
																		  final FileContentChunkAllocationFailed errorEvent) {
		return ChunkedFileContentCleanUpRequestedDueToAllocationError.now(forFile, fileSize, maximalChunkOffset, errorEvent);
	}

	static ChunkedFileContentCleanUpRequestedDueToUploadError request(final FileId forFile,
																	  final FileSize fileSize,
																	  final ChunkOffset chunkOffset,
																	  final FileContentChunkUploadFailed errorEvent) {
		return ChunkedFileContentCleanUpRequestedDueToUploadError.now(forFile, fileSize, chunkOffset, errorEvent);
	}

	public static CleanableChunkedFileContent from(final FileId forFile) {
		return new CleanableChunkedFileContent(forFile);
	}
}

/*
 * Models a chunk whose storage slot must be deleted because uploading it failed, and carries the
 * upload failure event. request() creates the deletion-requested event. deleteChunk() removes the
 * slot from storage and, on success, returns a deleted event that carries the same file id, size,
 * offset, slot and failure event. It mirrors the allocation-error variant, apart from the event
 * types.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.storage.exception.StorageDeleteException;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeletableFileContentChunkDueToUploadError implements FileContentChunk {
	/**
	 * The private constructor that Lombok generates rejects null for every field, so from() is the
	 * entry point.
	 */
	@NonNull
	FileId fileIdUsedForName;
	@NonNull
	ChunkSize ofSize;
	@NonNull
	ChunkOffset withOffset;
	@NonNull
	FileContentStorageSlotId atStorageSlotId;
	@NonNull
	FileContentChunkUploadFailed errorEvent;

	public static DeletableFileContentChunkDueToUploadError from(final FileId forFile,
																 final ChunkSize ofSize,
																 final ChunkOffset withOffset,
																 final FileContentStorageSlotId atStorageSlotId,
																 final FileContentChunkUploadFailed errorEvent) {
		return new DeletableFileContentChunkDueToUploadError(forFile, ofSize, withOffset, atStorageSlotId, errorEvent);
	}

	/**
	 * Creates the request event only. The storage slot remains until deleteChunk is called.
	 */
	static FileContentChunkDeletionRequestedDueToUploadError request(final FileId forFile,
																	 final ChunkSize ofSize,
																	 final ChunkOffset withOffset,
																	 final FileContentStorageSlotId atStorageSlotId,
																	 final FileContentChunkUploadFailed errorEvent) {
		return FileContentChunkDeletionRequestedDueToUploadError.now(forFile,
				ofSize, withOffset, atStorageSlotId, errorEvent);
	}

	Either<FileContentChunkDeletionError, FileContentChunkDeletedDueToUploadError>
	deleteChunk(final IStorageManager storageManager) {
		try {
			// The slot id's string form is the key given to the storage manager.
			storageManager.delete(atStorageSlotId.getId().toString());
		} catch (final StorageDeleteException e) {
			// A StorageDeleteException becomes STORAGE_IS_LOCKED, and other exceptions escape
			// unchanged.
			return Result.fail(FileContentChunkDeletionError.STORAGE_IS_LOCKED);
		}

		// Success is reported only after delete returned normally.
		return Result.success(FileContentChunkDeletedDueToUploadError.now(
				this.fileIdUsedForName,
				this.ofSize, this.withOffset, this.atStorageSlotId, this.errorEvent));
	}
}

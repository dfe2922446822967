/*
 * Models a chunk whose storage slot must be deleted because allocating file content chunks failed,
 * and keeps the failure event with it. request() builds the deletion-requested event from these
 * values. deleteChunk() then removes the slot from storage and reports success as a deleted event
 * that carries the same file id, size, offset, slot and failure event.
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
public class DeletableFileContentChunkDueToAllocationError implements FileContentChunk {
	/**
	 * All five fields are non-null, checked by the private constructor that Lombok generates, so
	 * build instances with from().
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
	FileContentChunkAllocationFailed errorEvent;

	public static DeletableFileContentChunkDueToAllocationError from(final FileId forFile,
																	 final ChunkSize ofSize,
																	 final ChunkOffset withOffset,
																	 final FileContentStorageSlotId atStorageSlotId,
																	 final FileContentChunkAllocationFailed errorEvent) {
		return new DeletableFileContentChunkDueToAllocationError(forFile, ofSize, withOffset, atStorageSlotId, errorEvent);
	}

	/**
	 * Builds only the event that asks for deletion. No storage is touched until deleteChunk runs.
	 */
	static FileContentChunkDeletionRequestedDueToAllocationError request(final FileId forFile,
																		 final ChunkSize ofSize,
																		 final ChunkOffset withOffset,
																		 final FileContentStorageSlotId atStorageSlotId,
																		 final FileContentChunkAllocationFailed errorEvent) {
		return FileContentChunkDeletionRequestedDueToAllocationError.now(forFile,
				ofSize, withOffset, atStorageSlotId, errorEvent);
	}

	Either<FileContentChunkDeletionError, FileContentChunkDeletedDueToAllocationError>
	deleteChunk(final IStorageManager storageManager) {
		try {
			// The storage key is the string form of the slot's id, so it must match the key under
			// which the chunk was stored.
			storageManager.delete(this.atStorageSlotId.getId().toString());
		} catch (final StorageDeleteException e) {
			// Only StorageDeleteException is turned into a STORAGE_IS_LOCKED failure. Any other
			// exception thrown by the storage manager propagates to the caller.
			return Result.fail(FileContentChunkDeletionError.STORAGE_IS_LOCKED);
		}

		// The deleted event is created only after the storage delete returned without throwing.
		return Result.success(FileContentChunkDeletedDueToAllocationError.now(
				this.fileIdUsedForName,
				this.ofSize, this.withOffset, this.atStorageSlotId, this.errorEvent));
	}
}

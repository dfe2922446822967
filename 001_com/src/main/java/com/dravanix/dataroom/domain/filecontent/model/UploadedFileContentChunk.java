/*
 * Immutable value describing one uploaded piece of a file's content: the file id, its size, its
 * offset and the storage slot that holds it. Instances come only from the static factory, since
 * the constructor is private. finalizeChunk turns the slot id into a storage reference and commits
 * it, then reports either a failure event or a finalized event.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.storage.StorageContentReference;
import com.dravanix.storage.exception.StorageCommitException;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@Value
@ToString
@AllArgsConstructor(access = PRIVATE)
public class UploadedFileContentChunk implements FileContentChunk {
	
	@NonNull
	FileId fileIdUsedForName;
	
	@NonNull
	ChunkSize ofSize;
	
	@NonNull
	ChunkOffset withOffset;

	@NonNull
	FileContentStorageSlotId atStorageSlotId;
	
	public static UploadedFileContentChunk from(
			final FileId fileIdUsedForName, 
			final ChunkSize chunkSize, 
			final ChunkOffset chunkOffset, 
			final FileContentStorageSlotId fileContentStorageSlotId) {
		// Lombok's @NonNull fields make the generated constructor throw NullPointerException for
		// any null argument.
		return new UploadedFileContentChunk(fileIdUsedForName, chunkSize, chunkOffset, fileContentStorageSlotId);
	}
	
	
	/**
	 * Returns the failure on the left and the finalized event on the right, and every result
	 * carries the same four chunk values. The slot id is passed to the storage manager as a
	 * string, and a null reference becomes STORAGE_SLOT_NOT_FOUND.
	 */
	Either<FileContentChunkUploadFailed, FileContentChunkFinalized> finalizeChunk(IStorageManager storageManager){
		 
		Optional<StorageContentReference> reference = Optional.ofNullable(storageManager
				.resolveContentReference(this.atStorageSlotId.getId().toString()));
		
		if (reference.isEmpty()) {
			return Result.fail(
					FileContentChunkUploadFailed
					.now(
					FileContentChunkUploadError.STORAGE_SLOT_NOT_FOUND,
					fileIdUsedForName,
					ofSize,
					withOffset,
					atStorageSlotId)
					);
		}
	
		try {
			// The commit is checked against the reference's own fingerprint. Only
			// StorageCommitException is turned into a failure result; any other exception reaches
			// the caller.
			storageManager.commit(reference.get(),reference.get().getFingerprint());
		} catch (StorageCommitException e) {
			return Result.fail(FileContentChunkUploadFailed
					.now(
							FileContentChunkUploadError.FILE_CONTENT_CHUNK_COULD_NOT_BE_FINALIZED,
							fileIdUsedForName,
							ofSize,
							withOffset,
							atStorageSlotId)
					);
		}
		
				
		
		return Result.success(FileContentChunkFinalized
				.now(
						fileIdUsedForName,
						ofSize,
						withOffset,
						atStorageSlotId));
				
		
	}
	
}

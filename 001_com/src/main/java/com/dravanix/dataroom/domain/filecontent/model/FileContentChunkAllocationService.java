/*
 * Allocates storage for every chunk of a newly registered chunked file, one chunk at a time.
 * allocateFileContentChunks derives the chunk sizes from the file size, computes each offset as
 * the running sum of earlier sizes and calls allocateFileContentChunk. That method gives the chunk
 * a new random storage slot id, triggers the allocation request on fileContentChunks, allocates
 * through the storage manager and triggers the outcome. The first failing chunk ends the loop and
 * its error is returned, leaving chunks allocated before it as they are; an empty Optional means
 * all chunks were allocated.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.val;

@AllArgsConstructor
public class FileContentChunkAllocationService {

    private final FileContentChunks fileContentChunks;
    private final IStorageManager storageManager;

    private Either<FileContentChunkAllocationError, AllocatedFileContentChunk> allocateFileContentChunk(ChunkedFileContentRegistered chunkedFileContentRegistered, ChunkOffset chunkOffset, ChunkSize chunkSize) {
        // Each call draws a new random slot id for the chunk.
        val fileContentStorageSlotId = FileContentStorageSlotId.from(UUID.randomUUID());
        val fileContentChunkAllocationRequested = AllocatableFileContentChunk.request(
                SecutransferUserId.from(chunkedFileContentRegistered.getBySharerId()),
                chunkedFileContentRegistered.forFileId(),
                chunkSize,
                chunkOffset,
                fileContentStorageSlotId
        );

        val allocatableFileContentChunkOpt = fileContentChunks.trigger(fileContentChunkAllocationRequested);

        // A trigger result that is not an AllocatableFileContentChunk, null included, means the
        // request was not accepted and is reported as COULD_NOT_ALLOCATE.
        if(!(allocatableFileContentChunkOpt instanceof AllocatableFileContentChunk)) {
            return Result.fail(FileContentChunkAllocationError.COULD_NOT_ALLOCATE);
        }

        val allocatableFileContentChunk = (AllocatableFileContentChunk) allocatableFileContentChunkOpt;

        val allocatedFileContentChunkResult = allocatableFileContentChunk.allocateChunk(storageManager);

        if(Result.hasFailed(allocatedFileContentChunkResult)) {
            val failedChunkAllocationEvent = Result.getFailure(allocatedFileContentChunkResult);
            // The failure event goes through trigger before returning, so it is recorded even
            // though the caller only receives its error; trigger's result is ignored here.
            fileContentChunks.trigger(failedChunkAllocationEvent);
            return Result.fail(failedChunkAllocationEvent.getError());
        }

        val chunkAllocationTriggered = fileContentChunks.trigger(Result.getSuccess(allocatedFileContentChunkResult));

        if(chunkAllocationTriggered instanceof AllocatedFileContentChunk) {
            return Result.success((AllocatedFileContentChunk) chunkAllocationTriggered);
        }

        return Result.fail(FileContentChunkAllocationError.COULD_NOT_ALLOCATE);
    }

    public Optional<FileContentChunkAllocationError> allocateFileContentChunks(ChunkedFileContentRegistered chunkedFileContentRegistered) {
        val chunkSizes = ChunkSize.calculateChunkSizesForFileSize(chunkedFileContentRegistered.getFileSize());
        // The first chunk starts at 0; e.g. sizes 100, 100, 50 give offsets 0, 100, 200.
        var offset = 0L;

        for(val chunkSize : chunkSizes) {
            val chunkOffsetResult = ChunkOffset.from(offset);

            if(Result.hasFailed(chunkOffsetResult)) {
                return Optional.of(FileContentChunkAllocationError.INVALID_CHUNK_OFFSET);
            }

            val allocationResult = allocateFileContentChunk(chunkedFileContentRegistered, Result.getSuccess(chunkOffsetResult), chunkSize);

            if(Result.hasFailed(allocationResult)) {
                return Optional.of(Result.getFailure(allocationResult));
            }

            offset += chunkSize.getSizeInByte();
        }
        return Optional.empty();
    }
}

/*
 * Removes the stored chunks of a file whose chunk allocation failed, walking the same chunk layout
 * that allocation uses. cleanUpFileContentChunks derives the chunk offsets from the file size. For
 * each offset up to the maximal one it calls cleanUpFileContentChunk, which looks the chunk up in
 * fileContentChunks, triggers a deletion request, deletes the chunk through the storage manager
 * and triggers the resulting deletion event. Processing stops at the first error, which is
 * returned; an empty Optional means every visited offset was handled.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.manager.storage.IStorageManager;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.val;

@AllArgsConstructor
public class FileContentChunkAllocationCleanUpService {

    private final FileContentChunks fileContentChunks;
    private final IStorageManager storageManager;

    private Optional<FileContentChunkDeletionError> cleanUpFileContentChunk(FileId fileId, ChunkOffset chunkOffset, FileContentChunkAllocationFailed errorEvent) {
        val fileContentChunkOpt = fileContentChunks.findFileContentChunkForFile(fileId, chunkOffset);

        // An offset with no recorded chunk counts as nothing to clean up, not as an error, so the
        // loop moves on to the next offset.
        if(fileContentChunkOpt.isEmpty()) {
            return Optional.empty();
        }

        val fileContentChunk = fileContentChunkOpt.get();

        val fileContentChunkDeletionRequested = DeletableFileContentChunkDueToAllocationError.request(
                fileContentChunk.getFileIdUsedForName(),
                fileContentChunk.getOfSize(),
                fileContentChunk.getWithOffset(),
                fileContentChunk.getAtStorageSlotId(),
                errorEvent
        );

        // trigger's result is checked by type: anything other than
        // DeletableFileContentChunkDueToAllocationError, null included, is reported as
        // COULD_NOT_DELETE before storage is touched.
        val deletableFileContentChunkOpt = fileContentChunks.trigger(fileContentChunkDeletionRequested);

        if(!(deletableFileContentChunkOpt instanceof DeletableFileContentChunkDueToAllocationError)) {
            return Optional.of(FileContentChunkDeletionError.COULD_NOT_DELETE);
        }

        val deletableFileContentChunk = (DeletableFileContentChunkDueToAllocationError) deletableFileContentChunkOpt;

        val deletedFileContentChunkResult = deletableFileContentChunk.deleteChunk(storageManager);

        // A failed storage deletion returns its error before any deletion event is triggered, so
        // nothing is recorded for that chunk.
        if(Result.hasFailed(deletedFileContentChunkResult)) {
            return Optional.of(Result.getFailure(deletedFileContentChunkResult));
        }

        val chunkDeletionTriggered = fileContentChunks.trigger(Result.getSuccess(deletedFileContentChunkResult));

        if(chunkDeletionTriggered instanceof DeletedFileContentChunk) {
            return Optional.empty();
        }

        return Optional.of(FileContentChunkDeletionError.COULD_NOT_DELETE);
    }

    public Optional<FileContentChunkDeletionError> cleanUpFileContentChunks(ChunkedFileContentCleanUpRequestedDueToAllocationError chunkedFileContentCleanUpRequested) {
        val chunkSizes = ChunkSize.calculateChunkSizesForFileSize(chunkedFileContentCleanUpRequested.getFileSize());
        // Offsets are running sums of the earlier chunk sizes, e.g. sizes 100, 100, 50 give
        // offsets 0, 100, 200; with a maximal offset of 100 the chunks at 0 and 100 are cleaned
        // and the loop breaks at 200, so the maximal offset is inclusive.
        var offset = 0L;

        for(val chunkSize : chunkSizes) {
            val chunkOffsetResult = ChunkOffset.from(offset);

            if(Result.hasFailed(chunkOffsetResult)) {
                return Optional.of(FileContentChunkDeletionError.INVALID_CHUNK_OFFSET);
            }

            // stop once past the last chunk that needs cleaning up
            if(Result.getSuccess(chunkOffsetResult).getOffsetInByte() > chunkedFileContentCleanUpRequested.getMaximalChunkOffset().getOffsetInByte()) {
                break;
            }

            val optError = cleanUpFileContentChunk(chunkedFileContentCleanUpRequested.forFileId(),
                    Result.getSuccess(chunkOffsetResult),
                    chunkedFileContentCleanUpRequested.getErrorEvent());

            if(optError.isPresent()) {
                return optError;
            }

            offset += chunkSize.getSizeInByte();
        }
        return Optional.empty();
    }
}

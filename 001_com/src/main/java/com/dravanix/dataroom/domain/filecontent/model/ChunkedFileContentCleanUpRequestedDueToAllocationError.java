package com.dravanix.dataroom.domain.filecontent.model;

import static java.util.UUID.randomUUID;
import static lombok.AccessLevel.PRIVATE;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Requests the clean-up of a chunked file's content after allocating one of its chunks failed.
 * Chunks up to the maximal chunk offset are cleaned up.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class ChunkedFileContentCleanUpRequestedDueToAllocationError implements ChunkedFileContentEvent {

    @NonNull UUID eventId = randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull UUID fileIdUsedForName;
    @NonNull FileSize fileSize;
    @NonNull ChunkOffset maximalChunkOffset;
    @NonNull FileContentChunkAllocationFailed errorEvent;

    public static ChunkedFileContentCleanUpRequestedDueToAllocationError now(FileId forFile, FileSize fileSize, ChunkOffset maximalChunkOffset, FileContentChunkAllocationFailed errorEvent) {
        return new ChunkedFileContentCleanUpRequestedDueToAllocationError(UniformPreciseTime.now(), forFile.getId(), fileSize, maximalChunkOffset, errorEvent);
    }
}

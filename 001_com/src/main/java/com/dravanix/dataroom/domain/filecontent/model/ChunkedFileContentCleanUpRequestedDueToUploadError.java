/*
 * Built only through now, which stamps UniformPreciseTime.now() and unwraps the FileId to a raw
 * UUID; ChunkedFileContentEvent turns that UUID back into the typed id and the aggregate id.
 */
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
 * Requests the clean-up of a chunked file's content after uploading one of its chunks failed.
 * The chunk offset is that of the failed chunk.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class ChunkedFileContentCleanUpRequestedDueToUploadError implements ChunkedFileContentEvent {

    /**
     * Initialized here, so Lombok leaves it out of the private constructor and each instance gets
     * a fresh random id.
     */
    @NonNull UUID eventId = randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull UUID fileIdUsedForName;
    @NonNull FileSize fileSize;
    @NonNull ChunkOffset chunkOffset;
    /**
     * Kept whole so the clean-up can still read the failed chunk's error, size and storage slot.
     */
    @NonNull FileContentChunkUploadFailed errorEvent;

    /**
     * A null forFile fails at getId before the constructor's null checks on the other arguments
     * run.
     */
    public static ChunkedFileContentCleanUpRequestedDueToUploadError now(FileId forFile, FileSize fileSize, ChunkOffset chunkOffset, FileContentChunkUploadFailed errorEvent) {
        return new ChunkedFileContentCleanUpRequestedDueToUploadError(UniformPreciseTime.now(), forFile.getId(), fileSize, chunkOffset, errorEvent);
    }
}

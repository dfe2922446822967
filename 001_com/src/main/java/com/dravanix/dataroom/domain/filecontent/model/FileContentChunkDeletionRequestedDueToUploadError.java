/*
 * Immutable event naming the chunk to delete by file-id UUID, size, offset and storage slot,
 * together with the upload-failure event that caused the request. It can only be built through the
 * static now factory, which stamps the current time and unwraps the file id.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Technical event requesting deletion of a {@link FileContentChunk} because of an error raised during chunk upload.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileContentChunkDeletionRequestedDueToUploadError implements FileContentChunkEvent {
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID fileIdUsedForName;

    /**
     * Arguments follow field declaration order, which Lombok's private constructor uses while
     * skipping the inline-initialized eventId, so reordering fields breaks this call; null
     * arguments are rejected with NullPointerException.
     */
    public static FileContentChunkDeletionRequestedDueToUploadError now(FileId forFile, ChunkSize ofSize, ChunkOffset withOffset,
                                                                       FileContentStorageSlotId atStorageSlotId,
                                                                       FileContentChunkUploadFailed errorEvent) {
        return new FileContentChunkDeletionRequestedDueToUploadError(UniformPreciseTime.now(), forFile.getId(), ofSize, withOffset,
                atStorageSlotId, errorEvent);
    }

    @NonNull
    ChunkSize ofSize;

    @NonNull
    ChunkOffset withOffset;

    @NonNull
    FileContentStorageSlotId atStorageSlotId;

    @NonNull
    FileContentChunkUploadFailed errorEvent;
}

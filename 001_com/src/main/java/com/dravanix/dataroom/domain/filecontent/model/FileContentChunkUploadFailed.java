/*
 * Built only through now, which stamps UniformPreciseTime.now() and unwraps the file id to a raw
 * UUID; size, offset and slot are kept typed, and FileContentChunkEvent derives the typed id, the
 * aggregate id and the segment index from them.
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
 * Records that uploading a chunk of a file's content failed, and why. It starts the clean-up
 * of the file's chunks.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileContentChunkUploadFailed implements FileContentChunkEvent {
    /**
     * Initialized here, so Lombok leaves it out of the constructor and gives each instance a fresh
     * random id.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();
    @NonNull
    UniformPreciseTime when;
    @NonNull
    FileContentChunkUploadError error;
    @NonNull
    UUID fileIdUsedForName;
    @NonNull
    ChunkSize ofSize;
    @NonNull
    ChunkOffset withOffset;
    @NonNull
    FileContentStorageSlotId atStorageSlotId;

    /**
     * A null forFile fails at getId before the constructor's null checks on the other arguments.
     */
    public static FileContentChunkUploadFailed now(FileContentChunkUploadError error, FileId forFile, ChunkSize ofSize, ChunkOffset withOffset, FileContentStorageSlotId atStorageSlotId) {
        return new FileContentChunkUploadFailed(
                UniformPreciseTime.now(),
                error,
                forFile.getId(),
                ofSize,
                withOffset,
                atStorageSlotId
        );
    }
}

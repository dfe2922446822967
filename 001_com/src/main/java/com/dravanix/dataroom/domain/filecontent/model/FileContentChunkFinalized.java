/*
 * Immutable event stating that a file's chunk, identified by size, offset and storage slot, has
 * been finalized; the static now factory is the only way to create one and stamps the current
 * time.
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
 * Technical event informing about finalizing a {@link FileContentChunk}.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileContentChunkFinalized implements FileContentChunkEvent {
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID fileIdUsedForName;

    /**
     * The file id is unwrapped to its UUID before construction, so a null forFile fails here
     * rather than in Lombok's null checks, which reject the other null arguments.
     */
    public static FileContentChunkFinalized now(FileId forFile, ChunkSize ofSize, ChunkOffset withOffset, FileContentStorageSlotId atStorageSlotId) {
        return new FileContentChunkFinalized(UniformPreciseTime.now(), forFile.getId(), ofSize, withOffset,
                atStorageSlotId);
    }

    @NonNull
    ChunkSize ofSize;

    @NonNull
    ChunkOffset withOffset;

    @NonNull
    FileContentStorageSlotId atStorageSlotId;
}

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
 * Records that a chunk is deleted because its file content was deleted as a whole. Triggering it
 * removes the chunk's storage slot and rows.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileContentChunkDeleted implements FileContentChunkEvent {
    @NonNull
    UUID eventId = UUID.randomUUID();
    @NonNull
    UniformPreciseTime when;
    @NonNull
    UUID fileIdUsedForName;
    @NonNull
    ChunkSize ofSize;
    @NonNull
    ChunkOffset withOffset;
    @NonNull
    FileContentStorageSlotId atStorageSlotId;

    public static FileContentChunkDeleted now(FileId forFile, ChunkSize ofSize, ChunkOffset withOffset, FileContentStorageSlotId atStorageSlotId) {
        return new FileContentChunkDeleted(UniformPreciseTime.now(), forFile.getId(), ofSize, withOffset, atStorageSlotId);
    }
}

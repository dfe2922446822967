/*
 * Immutable event recording a request to allocate one content chunk of a file at a given size,
 * offset and storage slot on behalf of a sharer. It is built only through now(), which fixes the
 * timestamp and unwraps the user and file id objects into plain UUIDs.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileContentChunkAllocationRequested implements FileContentChunkEvent {
    @NonNull
    UUID eventId = UUID.randomUUID();
    @NonNull
    UniformPreciseTime when;
    @NonNull
    UUID bySharer;
    @NonNull
    UUID fileIdUsedForName;
    @NonNull
    ChunkSize ofSize;
    @NonNull
    ChunkOffset withOffset;
    @NonNull
    FileContentStorageSlotId atStorageSlotId;

    public static FileContentChunkAllocationRequested now(SecutransferUserId bySharer, FileId forFile, ChunkSize ofSize, ChunkOffset withOffset, FileContentStorageSlotId atStorageSlotId) {
        return new FileContentChunkAllocationRequested(
                UniformPreciseTime.now(),
                bySharer.getId(),
                forFile.getId(),
                ofSize,
                withOffset,
                atStorageSlotId
        );
    }
}

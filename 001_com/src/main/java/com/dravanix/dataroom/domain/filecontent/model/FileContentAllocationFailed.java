/*
 * Built only through now, which stamps UniformPreciseTime.now() and unwraps the storage slot, file
 * and sharer ids to raw UUIDs while the file size stays typed; the chunk events keep their slot id
 * typed instead.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Records that no storage could be reserved for a file's content, and why.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class FileContentAllocationFailed implements FileContentEvent {

    /**
     * Initialized here, so Lombok leaves it out of the constructor and each instance gets a fresh
     * random id.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    FileContentAllocationError error;

    @NonNull
    UUID atStorageSlotId;

    @NonNull
    UUID fileIdUsedForName;

    @NonNull
    FileSize fileSize;

    @NonNull
    UUID bySharerId;

    /**
     * Each id argument must be non-null, since getId is called on it before the constructor's null
     * checks run.
     */
    public static FileContentAllocationFailed now(FileContentAllocationError error, FileContentStorageSlotId atStorageSlotId, FileId fileIdUsedForName, FileSize fileSize, SecutransferUserId bySharerId) {
        return new FileContentAllocationFailed(
                UniformPreciseTime.now(),
                error,
                atStorageSlotId.getId(),
                fileIdUsedForName.getId(),
                fileSize,
                bySharerId.getId());
    }
}

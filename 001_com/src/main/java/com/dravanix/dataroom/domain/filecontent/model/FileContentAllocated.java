/*
 * Immutable event recording that a storage slot was allocated for a file's content. It stores the
 * slot, the file ids and the sharer as raw UUIDs, and the file size as a FileSize. Each event
 * carries a creation time and its own random event id.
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

@Value
@AllArgsConstructor(access = PRIVATE)
public class FileContentAllocated implements FileContentEvent {
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID atStorageSlotId;

    @NonNull
    UUID fileIdUsedForName;

    @NonNull
    FileSize fileSize;

    @NonNull
    UUID bySharerId;

    @NonNull
    UUID fileId;

    /**
     * Covers the case where the file supplying the name is the file itself, by passing
     * fileIdUsedForName again as fileId.
     */
    public static FileContentAllocated now(FileContentStorageSlotId atStorageSlotId, FileId fileIdUsedForName, FileSize fileSize, SecutransferUserId bySharerId) {
        return now(atStorageSlotId, fileIdUsedForName, fileSize, bySharerId, fileIdUsedForName);
    }

    /**
     * Unwraps every id to its UUID, keeps fileSize as it is, and stamps the event with the current
     * UniformPreciseTime.
     */
    public static FileContentAllocated now(FileContentStorageSlotId atStorageSlotId, FileId fileIdUsedForName, FileSize fileSize, SecutransferUserId bySharerId, FileId fileId) {
        return new FileContentAllocated(
                UniformPreciseTime.now(),
                atStorageSlotId.getId(),
                fileIdUsedForName.getId(),
                fileSize,
                bySharerId.getId(),
                fileId.getId());
    }
}

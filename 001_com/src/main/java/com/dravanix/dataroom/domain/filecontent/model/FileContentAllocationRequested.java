/*
 * Immutable event recording a request to allocate a storage slot for a file's content, carrying
 * the slot, file size, sharer, both file ids, a creation time and a random event id. Unlike the
 * allocation event, fileId is kept as a FileId value object rather than being unwrapped to a UUID.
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
public class FileContentAllocationRequested implements FileContentEvent {
    /**
     * It is initialised at declaration, so every instance gets a fresh random id and no
     * constructor argument sets it. As a result, equals never matches two separately created
     * events.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID atStorageSlotId;

    /**
     * The id of the file that is used for the name.
     */
    @NonNull
    UUID fileIdUsedForName;

    @NonNull
    FileSize fileSize;

    @NonNull
    UUID bySharerId;

    /**
     * Kept as FileId, whereas fileIdUsedForName holds only the UUID.
     */
    @NonNull
    FileId fileId;

    /**
     * Shorthand for when the named file and the target file are the same: forFile is used for
     * both.
     */
    public static FileContentAllocationRequested now(FileContentStorageSlotId atStorageSlotId, FileId forFile, FileSize fileSize, SecutransferUserId bySharerId) {
        return now(atStorageSlotId, forFile, fileSize, bySharerId, forFile);
    }

    /**
     * Every id except fileId is reduced to its UUID, and the event time is taken from
     * UniformPreciseTime.now() when this is called.
     */
    public static FileContentAllocationRequested now(FileContentStorageSlotId atStorageSlotId, FileId forFile, FileSize fileSize, SecutransferUserId bySharerId, FileId fileId) {
        return new FileContentAllocationRequested(
                UniformPreciseTime.now(),
                atStorageSlotId.getId(),
                forFile.getId(),
                fileSize,
                bySharerId.getId(),
                fileId);
    }
}

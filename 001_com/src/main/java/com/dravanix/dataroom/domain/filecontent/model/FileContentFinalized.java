/*
 * Builds the event that marks a file's uploaded content as committed. The current time, a fresh
 * random event id, the raw UUIDs of slot and file, and the final size are stamped at creation.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Records that a file's uploaded content was committed in storage and can be downloaded.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class FileContentFinalized implements FileContentEvent {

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

    /**
     * The typed ids are unwrapped to raw UUIDs here, and FileContentEvent rebuilds them through
     * forFileId and atStorageSlotId.
     */
    public static FileContentFinalized now(FileContentStorageSlotId atStorageSlotId, FileId forFile, FileSize fileSize) {
        return new FileContentFinalized(UniformPreciseTime.now(), atStorageSlotId.getId(), forFile.getId(), fileSize);
    }
}

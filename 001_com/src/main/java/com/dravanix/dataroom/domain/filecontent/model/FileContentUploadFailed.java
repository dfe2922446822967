/*
 * Builds the event that records a failed content upload with its FileContentUploadError, stamped
 * with the current time and a fresh random event id.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Records that uploading a file's content failed, and why. Triggering it deletes the content's
 * storage slot.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class FileContentUploadFailed implements FileContentEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    FileContentUploadError error;

    @NonNull
    UUID atStorageSlotId;

    @NonNull
    UUID fileIdUsedForName;

    /**
     * The argument order differs from the constructor's: the error comes first here, while the
     * private constructor takes the time before it.
     */
    public static FileContentUploadFailed now(FileContentUploadError error, FileContentStorageSlotId atStorageSlotId, FileId forFile) {
        return new FileContentUploadFailed(UniformPreciseTime.now(), error, atStorageSlotId.getId(), forFile.getId());
    }
}

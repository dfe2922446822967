/*
 * Immutable event recording that an upload of file content began in a storage slot, together with
 * the file ID used to name the content, its size and the sharing user. The factory unwraps the
 * typed IDs to raw UUIDs and stamps the current time.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

import static lombok.AccessLevel.PRIVATE;

@Value
@RequiredArgsConstructor(access = PRIVATE)
public class FileContentUploadStarted implements FileContentEvent {

    /**
     * This field has an initializer, so the generated constructor leaves it out. Every instance
     * gets its own random ID.
     */
    @NonNull
    @Getter
    UUID eventId = UUID.randomUUID();

    @NonNull
    @Getter
    UniformPreciseTime when;

    @NonNull
    @Getter
    UUID atStorageSlotId;

    @NonNull
    @Getter
    UUID fileIdUsedForName;

    @NonNull
    @Getter
    FileSize fileSize;

    @NonNull
    @Getter
    UUID bySharer;

    /**
     * Calls getId() on each typed ID, so every ID argument must be non-null.
     */
    public static FileContentUploadStarted now(final FileContentStorageSlotId atStorageSlotId,
                                               final FileId forFileId,
                                               final FileSize fileSize,
                                               final SecutransferUserId bySharer) {
        return new FileContentUploadStarted(
            UniformPreciseTime.now(),
            atStorageSlotId.getId(),
            forFileId.getId(),
            fileSize,
            bySharer.getId()
        );
    }

}

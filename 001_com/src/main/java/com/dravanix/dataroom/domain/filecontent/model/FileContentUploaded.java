/*
 * Immutable event recording that file content finished uploading into a storage slot under a given
 * file ID and size. It carries no user, unlike the start event. The factory unwraps the typed IDs
 * to UUIDs and stamps the current time.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

import static lombok.AccessLevel.PRIVATE;

@Value
@RequiredArgsConstructor(access = PRIVATE)
public class FileContentUploaded implements FileContentEvent {

    /**
     * The initializer keeps this field out of the generated constructor, giving each event a fresh
     * random ID.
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

    public static FileContentUploaded now(final FileContentStorageSlotId atStorageSlotId,
                                          final FileId forFile,
                                          final FileSize fileSize) {

        return new FileContentUploaded(
            UniformPreciseTime.now(),
            atStorageSlotId.getId(),
            forFile.getId(),
            fileSize
        );
    }
}

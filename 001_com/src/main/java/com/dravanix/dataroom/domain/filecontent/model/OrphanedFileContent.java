/*
 * Immutable value naming file content held in a storage slot under a file ID. Lombok's @NonNull
 * rejects null for either field, and the private constructor leaves the factory as the only way to
 * build one.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

import static lombok.AccessLevel.PRIVATE;

@Value
@RequiredArgsConstructor(access = PRIVATE)
public class OrphanedFileContent implements FileContent {

    @NonNull
    @Getter
    FileContentStorageSlotId atStorageSlot;

    @NonNull
    @Getter
    FileId fileIdUsedForName;

    public static OrphanedFileContent from(final FileContentStorageSlotId atStorageSlotId, final FileId forFile) {
        return new OrphanedFileContent(atStorageSlotId, forFile);
    }

}

package com.dravanix.dataroom.domain.filecontent.model;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Identifies the storage slot holding a file's content or one of its chunks. The storage manager
 * knows the slot by the string form of the id.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileContentStorageSlotId {

    @NonNull
    UUID id;

    public static FileContentStorageSlotId from(final UUID id) {
        return new FileContentStorageSlotId(id);
    }
}

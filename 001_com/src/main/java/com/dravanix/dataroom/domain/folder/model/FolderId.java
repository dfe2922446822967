package com.dravanix.dataroom.domain.folder.model;

import static lombok.AccessLevel.PRIVATE;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

/**
 * Identifies a folder inside a dataroom. Equal ids are equal values, so it can be used as a map
 * key.
 */
@Value
@RequiredArgsConstructor(access = PRIVATE)
public class FolderId {

    @NonNull
    UUID id;

    public static FolderId from(final UUID id) {
        return new FolderId(id);
    }
}

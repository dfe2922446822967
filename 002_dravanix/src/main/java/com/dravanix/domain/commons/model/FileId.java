package com.dravanix.domain.commons.model;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Identifies a file. from throws NullPointerException on null.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileId {

    @NonNull
    UUID id;

    public static FileId from(final UUID id) {
        return new FileId(id);
    }
}

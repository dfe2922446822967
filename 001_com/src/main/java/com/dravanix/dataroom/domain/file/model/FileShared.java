/*
 * Immutable event built only through now(), holding a random event id, the creation time and the
 * file's UUID.
 */
package com.dravanix.dataroom.domain.file.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * The uploaded file was shared with the members of its dataroom.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class FileShared implements FileEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID fileId;

    /**
     * The two arguments fill when and fileId, while eventId is set by its own initializer.
     */
    public static FileShared now(final FileId fileId) {
        return new FileShared(UniformPreciseTime.now(), fileId.getId());
    }
}

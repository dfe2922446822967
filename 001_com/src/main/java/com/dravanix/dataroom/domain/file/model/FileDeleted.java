/*
 * Immutable event that can only be built through now(), recording that a file was deleted at the
 * current time.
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
 * The file was deleted; its content is to be deleted as well.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class FileDeleted implements FileEvent {

    /**
     * Because it is initialized here, Lombok leaves it out of the constructor, and each instance
     * gets a fresh random id.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID fileId;

    public static FileDeleted now(final FileId fileId) {
        return new FileDeleted(UniformPreciseTime.now(), fileId.getId());
    }
}

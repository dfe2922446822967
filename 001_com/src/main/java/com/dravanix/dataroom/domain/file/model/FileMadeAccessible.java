/*
 * Immutable event stamped with the current time when it is created through now(). Its file id also
 * serves as the aggregate id through FileEvent.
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
 * The uploaded file of an end-to-end encrypted dataroom was made accessible to its members.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class FileMadeAccessible implements FileEvent {

    /**
     * It has an initializer, so it is not a constructor argument, and every instance draws its own
     * random id.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID fileId;

    public static FileMadeAccessible now(final FileId fileId) {
        return new FileMadeAccessible(UniformPreciseTime.now(), fileId.getId());
    }
}

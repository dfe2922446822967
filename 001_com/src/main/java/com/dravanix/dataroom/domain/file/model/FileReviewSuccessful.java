/*
 * Immutable event built only through now(), stamped with its creation time and keyed to the file
 * that it reports as its aggregate id.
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
 * The review found nothing wrong with the file's content.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class FileReviewSuccessful implements FileEvent {

    /**
     * Initialized in place, so Lombok generates no parameter for it and each event gets a new
     * random id.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID fileId;

    public static FileReviewSuccessful now(final FileId fileId) {
        return new FileReviewSuccessful(UniformPreciseTime.now(), fileId.getId());
    }
}

/*
 * Immutable event holding only when it happened and which file it concerns. The constructor is
 * private, so now() is the only way to build one.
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
 * The review was skipped because no review provider is activated.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class FileReviewSkippedProvidersOff implements FileEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID fileId;

    /**
     * Takes the time from UniformPreciseTime.now(), so the event is stamped when it is created,
     * not when it is handled.
     */
    public static FileReviewSkippedProvidersOff now(final FileId fileId) {
        return new FileReviewSkippedProvidersOff(UniformPreciseTime.now(), fileId.getId());
    }
}

/*
 * Immutable event stamped at creation and produced only by now(). It carries nothing beyond the
 * file id, which FileEvent also exposes as the aggregate id.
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
 * The review failed with an error; the file is accepted anyway.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class FileReviewFailedToBeAccepted implements FileEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID fileId;

    public static FileReviewFailedToBeAccepted now(final FileId fileId) {
        // Unwraps the FileId to its UUID. A null inner id would fail the generated non-null check.
        return new FileReviewFailedToBeAccepted(UniformPreciseTime.now(), fileId.getId());
    }
}

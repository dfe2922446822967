/*
 * Immutable event built only through now(), which records the current time. The event holds only
 * the file id, not the size limit itself.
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
 * The review was skipped because the file is larger than the reviewers accept.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class FileReviewSkippedMaxFileSizeExceeded implements FileEvent {

    /**
     * Left out of the generated constructor because it is initialized, which gives each event its
     * own random id.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID fileId;

    public static FileReviewSkippedMaxFileSizeExceeded now(final FileId fileId) {
        return new FileReviewSkippedMaxFileSizeExceeded(UniformPreciseTime.now(), fileId.getId());
    }
}

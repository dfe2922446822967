/*
 * Immutable event with a random event id, a creation time and the file's UUID, built only through
 * now().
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
 * The review of a file's content for viruses and forbidden MIME types started.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class FileReviewStarted implements FileEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID fileId;

    /**
     * Stamps the event at the moment of the call; callers cannot supply their own time.
     */
    public static FileReviewStarted now(final FileId fileId) {
        return new FileReviewStarted(UniformPreciseTime.now(), fileId.getId());
    }
}

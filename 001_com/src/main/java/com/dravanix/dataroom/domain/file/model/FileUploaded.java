/*
 * Immutable event produced only through now(), carrying the current time and the file's UUID,
 * which FileEvent also returns as the aggregate id.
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
 * The file's content was uploaded completely; the file is to be reviewed.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class FileUploaded implements FileEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID fileId;

    /**
     * Stamps the event at the time of the call; eventId comes from its field initializer.
     */
    public static FileUploaded now(final FileId fileId) {
        return new FileUploaded(UniformPreciseTime.now(), fileId.getId());
    }
}

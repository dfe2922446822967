/*
 * Immutable event produced only by now(), carrying the current time and the dropped file's UUID.
 * Through FileEvent, that UUID is also its aggregate id.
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
 * Sharing the announced file failed; the file is dropped.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class FileShareIntentionFailed implements FileEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID fileId;

    /**
     * Passes the unwrapped UUID, so the event stores a plain UUID rather than the FileId wrapper.
     */
    public static FileShareIntentionFailed now(final FileId fileId) {
        return new FileShareIntentionFailed(UniformPreciseTime.now(), fileId.getId());
    }
}

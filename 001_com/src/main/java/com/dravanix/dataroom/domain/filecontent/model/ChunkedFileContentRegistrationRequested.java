/*
 * Immutable event asking for chunked content of a file to be registered, carrying size and sharer.
 * It has the same shape as the registered event: a factory stamps the time and stores plain UUIDs
 * in place of the typed ids.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import static java.util.UUID.randomUUID;
import static lombok.AccessLevel.PRIVATE;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = PRIVATE)
public class ChunkedFileContentRegistrationRequested implements ChunkedFileContentEvent {

    /**
     * Being initialised, this field is excluded from the private constructor, so every instance
     * gets a fresh random event id.
     */
    @NonNull UUID eventId = randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull UUID    fileIdUsedForName;
    @NonNull FileSize fileSize;
    @NonNull UUID     bySharerId;

    public static ChunkedFileContentRegistrationRequested now(FileId forFile, FileSize fileSize, SecutransferUserId bySharerId) {
        // The current time is taken inside the factory; callers cannot set when the request
        // happened.
        return new ChunkedFileContentRegistrationRequested(UniformPreciseTime.now(), forFile.getId(), fileSize, bySharerId.getId());
    }
}

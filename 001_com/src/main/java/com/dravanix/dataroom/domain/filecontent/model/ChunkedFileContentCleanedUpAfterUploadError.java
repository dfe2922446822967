package com.dravanix.dataroom.domain.filecontent.model;

import static java.util.UUID.randomUUID;
import static lombok.AccessLevel.PRIVATE;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Records that every chunk of a file was deleted after the upload error. Triggering it removes the
 * file's node.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class ChunkedFileContentCleanedUpAfterUploadError implements ChunkedFileContentEvent {

    @NonNull UUID eventId = randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull UUID fileIdUsedForName;
    @NonNull FileContentChunkUploadFailed errorEvent;

    public static ChunkedFileContentCleanedUpAfterUploadError now(FileId forFile, FileContentChunkUploadFailed errorEvent) {
        return new ChunkedFileContentCleanedUpAfterUploadError(UniformPreciseTime.now(), forFile.getId(), errorEvent);
    }
}

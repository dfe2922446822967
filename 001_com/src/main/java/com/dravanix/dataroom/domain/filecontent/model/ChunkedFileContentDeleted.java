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
 * Records that a chunked file's content is deleted as a whole. Triggering it removes the file's
 * node, and its chunks are deleted in turn.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class ChunkedFileContentDeleted implements ChunkedFileContentEvent {

    @NonNull UUID eventId = randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull UUID fileIdUsedForName;

    public static ChunkedFileContentDeleted now(FileId forFile) {
        return new ChunkedFileContentDeleted(UniformPreciseTime.now(), forFile.getId());
    }
}

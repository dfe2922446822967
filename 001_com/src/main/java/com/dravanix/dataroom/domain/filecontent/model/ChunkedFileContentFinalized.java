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
 * Records that every chunk of a file is finalized, so the file's content can be downloaded.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class ChunkedFileContentFinalized implements ChunkedFileContentEvent {

    @NonNull UUID eventId = randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull UUID fileIdUsedForName;

    public static ChunkedFileContentFinalized now(FileId forFile) {
        return new ChunkedFileContentFinalized(UniformPreciseTime.now(), forFile.getId());
    }
}

package com.dravanix.dataroom.domain.filecontent.model;

import static java.util.UUID.randomUUID;
import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUser;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Records that the last chunk of a file's content was downloaded. The file and the downloader are kept whole.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class ChunkedFileContentDownloaded implements ChunkedFileContentEvent {

    @NonNull UUID eventId = randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull UUID fileIdUsedForName;
    @NonNull File file;
    @NonNull SecutransferUser downloader;

    /**
     * The file's own id becomes fileIdUsedForName.
     */
    public static ChunkedFileContentDownloaded now(File file, SecutransferUser downloader) {
        return new ChunkedFileContentDownloaded(UniformPreciseTime.now(), file.id().getId(), file, downloader);
    }
}

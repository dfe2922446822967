package com.dravanix.dataroom.domain.filecontent.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUser;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Records that a file's whole content was downloaded. The file and the downloader are kept whole.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class FileContentDownloaded implements FileContentEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID atStorageSlotId;

    @NonNull
    UUID fileIdUsedForName;

    @NonNull
    File file;

    @NonNull
    SecutransferUser downloader;

    /**
     * The file's own id becomes fileIdUsedForName.
     */
    public static FileContentDownloaded now(FileContentStorageSlotId atStorageSlotId, File file, SecutransferUser downloader) {
        return new FileContentDownloaded(UniformPreciseTime.now(), atStorageSlotId.getId(), file.id().getId(), file, downloader);
    }
}

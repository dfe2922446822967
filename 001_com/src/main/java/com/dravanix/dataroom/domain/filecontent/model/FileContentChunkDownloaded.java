/*
 * Immutable record of one physical chunk download, keeping the whole file and the downloading user
 * along with the chunk's size, offset and storage slot, and whether the download served a preview.
 * Instances come only from the static now factory, which stamps the current time and derives the
 * file-id UUID from the file itself.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUser;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Technical event informing that a physical download of a {@link FileContentChunk} has occurred.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileContentChunkDownloaded implements FileContentChunkEvent {
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID fileIdUsedForName;

    /**
     * Arguments are passed in field declaration order, which Lombok's private constructor follows
     * without eventId; file.id() is read before the constructor's null checks, so a null file
     * fails here.
     */
    public static FileContentChunkDownloaded now(File file, SecutransferUser downloader,
                                                 ChunkSize ofSize, ChunkOffset withOffset,
                                                 FileContentStorageSlotId atStorageSlotId,
                                                 boolean forPreview) {
        return new FileContentChunkDownloaded(UniformPreciseTime.now(), file.id().getId(), file, downloader,
                ofSize, withOffset, atStorageSlotId, forPreview);
    }

    @NonNull
    File file;

    @NonNull
    SecutransferUser downloader;

    @NonNull
    ChunkSize ofSize;

    @NonNull
    ChunkOffset withOffset;

    @NonNull
    FileContentStorageSlotId atStorageSlotId;

    boolean forPreview;
}

package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A stored chunk whose file content is being deleted as a whole. Unlike the chunks deletable due to
 * an error, it carries no error event.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeletableFileContentChunk implements FileContentChunk {
    @NonNull
    FileId fileIdUsedForName;
    @NonNull
    ChunkSize ofSize;
    @NonNull
    ChunkOffset withOffset;
    @NonNull
    FileContentStorageSlotId atStorageSlotId;

    public static DeletableFileContentChunk from(final FileId forFile,
                                                 final ChunkSize ofSize,
                                                 final ChunkOffset withOffset,
                                                 final FileContentStorageSlotId atStorageSlotId) {
        return new DeletableFileContentChunk(forFile, ofSize, withOffset, atStorageSlotId);
    }

    /**
     * Only builds the deleted event; the storage slot and the rows are removed when it is
     * triggered.
     */
    FileContentChunkDeleted delete() {
        return FileContentChunkDeleted.now(fileIdUsedForName, ofSize, withOffset, atStorageSlotId);
    }
}

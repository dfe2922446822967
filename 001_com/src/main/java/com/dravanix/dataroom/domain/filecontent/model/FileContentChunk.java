package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;

/**
 * A state of one chunk of a file's content. Every state knows the file, the chunk's size, its
 * offset within the file and its storage slot.
 */
public interface FileContentChunk {

    FileId getFileIdUsedForName();

    ChunkSize getOfSize();

    ChunkOffset getWithOffset();

    FileContentStorageSlotId getAtStorageSlotId();
}

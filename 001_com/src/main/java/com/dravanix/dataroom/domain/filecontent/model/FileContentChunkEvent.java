package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileId;

import java.util.UUID;

/**
 * An event on one chunk of a file's content. The file is kept as a raw UUID; the typed id is
 * derived from it.
 */
public interface FileContentChunkEvent extends DomainEvent {

    UUID getFileIdUsedForName();

    ChunkOffset getWithOffset();

    default FileId forFileId() {
        return FileId.from(getFileIdUsedForName());
    }

    /**
     * Events are grouped by the file whose content they concern.
     */
    default UUID getAggregateId() {
        return getFileIdUsedForName();
    }

    /**
     * Every chunk but the last has the maximal chunk size, so the offset divided by that size
     * counts the chunks before this one. Offsets 0, 100 MiB and 200 MiB give 0, 1 and 2.
     */
    default int calculateSegmentIndexFromChunkOffset() {
        return (int) (getWithOffset().getOffsetInByte() / ChunkSize.MAX_CHUNK_SIZE_IN_BYTE);
    }
}

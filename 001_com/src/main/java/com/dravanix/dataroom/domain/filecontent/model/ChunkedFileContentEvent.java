package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileId;

import java.util.UUID;

/**
 * An event on the content of a chunked file as a whole. The file is kept as a raw UUID; the typed
 * id is derived from it.
 */
public interface ChunkedFileContentEvent extends DomainEvent {

    UUID getFileIdUsedForName();

    default FileId forFileId() {
        return FileId.from(getFileIdUsedForName());
    }

    /**
     * Events are grouped by the file whose content they concern.
     */
    default UUID getAggregateId() {
        return getFileIdUsedForName();
    }
}

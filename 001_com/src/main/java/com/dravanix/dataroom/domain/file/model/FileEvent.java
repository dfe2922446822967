package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileId;

import java.util.UUID;

/**
 * Events of a file. The file is the aggregate.
 */
public interface FileEvent extends DomainEvent {

    UUID getFileId();

    default FileId fileId() {
        return FileId.from(getFileId());
    }

    default UUID getAggregateId() {
        return getFileId();
    }
}

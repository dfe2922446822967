package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileId;

import java.util.UUID;

/**
 * An event on the whole, unchunked content of a file. The events keep the file and storage slot
 * as raw UUIDs; the typed ids are derived from them.
 */
public interface FileContentEvent extends DomainEvent {

    UUID getFileIdUsedForName();

    UUID getAtStorageSlotId();

    default FileId forFileId() {
        return FileId.from(getFileIdUsedForName());
    }

    /**
     * Events are grouped by the file whose content they concern.
     */
    default UUID getAggregateId() {
        return getFileIdUsedForName();
    }

    default FileContentStorageSlotId atStorageSlotId() {
        return FileContentStorageSlotId.from(getAtStorageSlotId());
    }
}

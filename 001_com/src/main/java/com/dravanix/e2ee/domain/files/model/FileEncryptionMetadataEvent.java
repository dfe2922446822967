package com.dravanix.e2ee.domain.files.model;

import java.util.UUID;
import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileId;

/**
 * An event about the encryption metadata of an end-to-end encrypted file.
 */
public interface FileEncryptionMetadataEvent extends DomainEvent {

    FileId getFileId();

    @Override
    default UUID getAggregateId() {
        return getFileId().getId();
    }
}

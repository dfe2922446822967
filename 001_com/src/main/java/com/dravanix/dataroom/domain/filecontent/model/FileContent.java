package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;

/**
 * A state of the whole, unchunked content of a file (allocatable, allocated, uploadable, uploaded,
 * reviewable, downloadable, deleted or orphaned). Every state knows its storage slot and the file
 * it is named after.
 */
public interface FileContent {

    FileContentStorageSlotId getAtStorageSlot();

    FileId getFileIdUsedForName();
}

package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.FileId;

/**
 * A file of a dataroom in one of its states: intended for sharing (content still to be uploaded),
 * uploaded, shared, or, in end-to-end encrypted datarooms, made accessible.
 */
public interface File {

    FileInformation getFileInformation();

    default FileId id() {
        return getFileInformation().getId();
    }
}

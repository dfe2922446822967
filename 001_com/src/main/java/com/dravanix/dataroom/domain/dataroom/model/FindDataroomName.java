package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.domain.commons.model.FileSystemCompatibleName;

import java.util.Optional;

public interface FindDataroomName {

    /**
     * Empty when no dataroom has the id.
     */
    Optional<FileSystemCompatibleName> findDataroomName(DataroomId dataroomId);
}

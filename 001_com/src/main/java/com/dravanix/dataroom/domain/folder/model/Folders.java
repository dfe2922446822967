package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;

/**
 * Port to the stored folders.
 */
public interface Folders {

    Optional<Folder> findBy(FolderId folderId);

    /**
     * The folders directly below the parent, ordered by name.
     */
    List<Folder> findPageByParent(ParentId parentId, Pageable pageable);

    /**
     * The folders directly below the folder, ordered by name.
     */
    List<Folder> findPageByParent(FolderId folderId, Pageable pageable);

    /**
     * The folders directly below the dataroom, ordered by name.
     */
    List<Folder> findPageByParent(DataroomId dataroomId, Pageable pageable);

    /**
     * Every folder of the dataroom, at any depth.
     */
    List<Folder> findAllInDataroom(DataroomId dataroomId);

    void deleteAllInDataroom(DataroomId dataroomId);
}

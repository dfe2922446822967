package com.dravanix.dataroom.domain.folder.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A folder of a dataroom. Its parent is either the dataroom itself or another folder.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class Folder {

    @NonNull
    FolderId id;

    @NonNull
    FileSystemCompatibleName name;

    @NonNull
    ParentId parentId;

    public static Folder from(final FolderId id, final FileSystemCompatibleName name, final ParentId parentId) {
        return new Folder(id, name, parentId);
    }
}

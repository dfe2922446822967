package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;

import java.util.LinkedList;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class FilePathService {

    private final Folders folders;

    /**
     * Walks up from the file's parent to its dataroom. A missing dataroom name (null) is left out
     * of the path; a folder that cannot be found ends the walk there.
     */
    public FilePath getFilePath(final FileSystemCompatibleName dataroomName, final FileInformation fileInformation) {
        final LinkedList<String> names = new LinkedList<>();

        ParentId parentId = fileInformation.getParentId();
        while (parentId.isFolder()) {
            final var folder = folders.findBy(parentId.getFolder());
            if (folder.isEmpty()) {
                break;
            }
            names.addFirst(folder.get().getName().getName());
            parentId = folder.map(Folder::getParentId).get();
        }

        if (dataroomName != null) {
            names.addFirst(dataroomName.getName());
        }

        return FilePath.from(String.join(FilePath.SEPARATOR, names));
    }
}

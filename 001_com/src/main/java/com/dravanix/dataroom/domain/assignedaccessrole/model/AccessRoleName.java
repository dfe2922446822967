package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.file.model.FilesActionName;

import java.util.Set;

/**
 * Access roles, from the highest to the lowest. Each role allows a fixed set of actions on files.
 * The constant names are stored as they are.
 */
public enum AccessRoleName {
    OWNER(Set.of(FilesActionName.DOWNLOAD, FilesActionName.DOWNLOAD_VERSIONS, FilesActionName.PREVIEW)),
    EDITOR(Set.of(FilesActionName.DOWNLOAD, FilesActionName.DOWNLOAD_VERSIONS, FilesActionName.PREVIEW)),
    VIEWER(Set.of(FilesActionName.DOWNLOAD, FilesActionName.PREVIEW)),
    PREVIEWER(Set.of(FilesActionName.PREVIEW));

    private final Set<FilesActionName> allowedFilesActions;

    AccessRoleName(final Set<FilesActionName> allowedFilesActions) {
        this.allowedFilesActions = allowedFilesActions;
    }

    public boolean isAllowedTo(final FilesActionName filesActionName) {
        return allowedFilesActions.contains(filesActionName);
    }

    /**
     * True when this role ranks above the other one.
     */
    public boolean isHigherThan(final AccessRoleName other) {
        return ordinal() < other.ordinal();
    }
}

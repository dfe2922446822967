package com.dravanix.dataroom.domain.assignedaccessrole.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.FilesAction;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * The access roles one user holds in one dataroom: at most one on the dataroom itself and any
 * number on its folders. A role on a folder covers the folder and everything below it, a role on
 * the dataroom covers the whole dataroom. Where several roles cover the same content, the highest
 * counts. parentsOfFolders maps each folder of the dataroom to its parent, so the folders above
 * some content can be found.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class AssignedAccessRolesForUserInDataroom {

    @NonNull
    SecutransferUserId toSecutransferUser;

    @NonNull
    DataroomId inDataroom;

    AccessRoleName forDataroom;

    @NonNull
    Map<FolderId, AccessRoleName> forFolders;

    @NonNull
    Map<FolderId, ParentId> parentsOfFolders;

    public static AssignedAccessRolesForUserInDataroom from(final SecutransferUserId toSecutransferUser,
                                                            final DataroomId inDataroom,
                                                            final AccessRoleName forDataroom,
                                                            final Map<FolderId, AccessRoleName> forFolders,
                                                            final Map<FolderId, ParentId> parentsOfFolders) {
        return new AssignedAccessRolesForUserInDataroom(toSecutransferUser, inDataroom, forDataroom,
                Map.copyOf(forFolders), Map.copyOf(parentsOfFolders));
    }

    /**
     * The highest role covering content placed directly below the parent. Empty when the parent
     * lies in another dataroom or no role covers it.
     */
    public Optional<AccessRoleName> findHighestAccessRoleFor(final ParentId parentId) {
        if (!inDataroom.equals(parentId.getInDataroomId())) {
            return Optional.empty();
        }

        AccessRoleName highest = forDataroom;
        final Set<FolderId> visited = new HashSet<>();
        ParentId current = parentId;
        // Walks up the folder tree; the visited set stops the walk on a broken, cyclic tree.
        while (current != null && current.isFolder() && visited.add(current.getFolder())) {
            final var folderRole = forFolders.get(current.getFolder());
            if (folderRole != null && (highest == null || folderRole.isHigherThan(highest))) {
                highest = folderRole;
            }
            current = parentsOfFolders.get(current.getFolder());
        }
        return Optional.ofNullable(highest);
    }

    /**
     * The action is authorized when, for every file of it, the highest role covering the file
     * allows the action. Files of another dataroom are never authorized.
     */
    public boolean isActionAuthorized(final FilesAction filesAction) {
        return filesAction.getFiles()
                .stream()
                .allMatch(file -> findHighestAccessRoleFor(file.getFileInformation().getParentId())
                        .map(accessRoleName -> accessRoleName.isAllowedTo(filesAction.getName()))
                        .orElse(false));
    }
}

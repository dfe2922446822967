package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Port to the access roles assigned to users in datarooms and folders.
 */
public interface AssignedAccessRoles {

    /**
     * The roles of every user that has access to the file, through its dataroom or one of the
     * folders above it.
     */
    Collection<AssignedAccessRolesForUserInDataroom> findForFileParents(File file);

    /**
     * Empty when the user holds no role in the dataroom.
     */
    Optional<AssignedAccessRolesForUserInDataroom> findForSecutransferUserForDataroom(DataroomId dataroomId,
                                                                                      SecutransferUserId secutransferUserId);

    /**
     * Users with access to the content directly below the parent (a dataroom or a folder), without
     * the given user.
     */
    Set<SecutransferUserId> findIdOfAccesseesToParentExceptFor(UUID parentId, SecutransferUserId exceptFor);

    /**
     * The distinct users who assigned the roles the user holds in the dataroom.
     */
    List<UUID> findAssignedBySecutransferUserIds(UUID dataroomId, UUID toSecutransferUserId);

    /**
     * Replaces the role the user holds on the dataroom itself. Roles on folders stay.
     */
    void assignDataroomAccessRole(DataroomId dataroomId,
                                  SecutransferUserId toSecutransferUserId,
                                  AccessRoleName accessRoleName,
                                  SecutransferUserId assignedBySecutransferUserId);

    void deleteAllForDataroom(DataroomId dataroomId);
}

/*
 * Implements AssignedAccessRoles on top of the JPA repository. Reads load the role rows of a
 * dataroom, or of one user in it, and fold them per user into the highest role on the dataroom and
 * on each folder. Those roles, together with the folder parent map, go to
 * AssignedAccessRolesForUserInDataroom, which decides what they cover. Writes either replace a
 * user's dataroom-wide role or delete all rows of a dataroom, each inside a transaction.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.infrastructure;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import jakarta.transaction.Transactional;

import java.time.Instant;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

/**
 * Package-private constructor, AssignedAccessRoleConfiguration builds it. The folder tree of a
 * dataroom is read through Folders whenever roles on folders have to be resolved.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class AssignedAccessRoleDatabaseRepository implements AssignedAccessRoles {

    private final AssignedAccessRoleEntityRepository assignedAccessRoleEntityRepository;
    private final Folders folders;

    @Override
    public Collection<AssignedAccessRolesForUserInDataroom> findForFileParents(final File file) {
        // The file's parent id is used as is, whether it is a folder or the dataroom root.
        return findAccesseesTo(file.getFileInformation().getParentId());
    }

    @Override
    public Optional<AssignedAccessRolesForUserInDataroom> findForSecutransferUserForDataroom(final DataroomId dataroomId,
                                                                                             final SecutransferUserId secutransferUserId) {
        // Both the dataroom-wide rows and the folder rows of the user are loaded. When there are
        // no rows, the result is empty rather than an object without roles.
        final var entities = assignedAccessRoleEntityRepository.findAllByForDataroomIdAndToSecutransferUserId(
                dataroomId.getId(), secutransferUserId.getId());
        if (entities.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(map(secutransferUserId, dataroomId, entities, findParentsOfFolders(dataroomId, entities)));
    }

    /**
     * An id that names no folder is taken for a dataroom id.
     */
    @Override
    public Set<SecutransferUserId> findIdOfAccesseesToParentExceptFor(final UUID rawParentId, final SecutransferUserId exceptFor) {
        // The folder is looked up first. If it is found, the parent id carries the folder id and
        // the dataroom id taken from the folder's own parent. Otherwise the raw id is wrapped as a
        // dataroom id without checking that such a dataroom exists. For an id that names neither,
        // findAllByForDataroomId finds no rows and the result is an empty set.
        final ParentId parentId = folders.findBy(FolderId.from(rawParentId))
                .map(folder -> ParentId.from(folder.getId(), folder.getParentId().getInDataroomId()))
                .orElseGet(() -> ParentId.from(DataroomId.from(rawParentId)));

        return findAccesseesTo(parentId)
                .stream()
                .map(AssignedAccessRolesForUserInDataroom::getToSecutransferUser)
                .filter(secutransferUserId -> !secutransferUserId.equals(exceptFor))
                .collect(Collectors.toSet());
    }

    @Override
    public List<UUID> findAssignedBySecutransferUserIds(final UUID dataroomId, final UUID toSecutransferUserId) {
        // An admin who assigned several roles to the user appears once, thanks to distinct. The
        // order follows the first occurrence in the query result.
        return assignedAccessRoleEntityRepository.findAllByForDataroomIdAndToSecutransferUserId(dataroomId, toSecutransferUserId)
                .stream()
                .map(AssignedAccessRoleDatabaseEntity::getAssignedBySecutransferUserId)
                .distinct()
                .toList();
    }

    @Override
    @Transactional
    public void assignDataroomAccessRole(final DataroomId dataroomId,
                                         final SecutransferUserId toSecutransferUserId,
                                         final AccessRoleName accessRoleName,
                                         final SecutransferUserId assignedBySecutransferUserId) {
        // Delete comes before save in one transaction, so the user ends with the new row as the
        // only dataroom-wide role, while rows with a FORFOLDERID survive. If the save throws, the
        // delete is rolled back as well.
        assignedAccessRoleEntityRepository.deleteAllByForDataroomIdAndToSecutransferUserIdAndForFolderIdIsNull(
                dataroomId.getId(), toSecutransferUserId.getId());
        assignedAccessRoleEntityRepository.save(new AssignedAccessRoleDatabaseEntity(
                toSecutransferUserId.getId(),
                dataroomId.getId(),
                accessRoleName,
                assignedBySecutransferUserId.getId(),
                Instant.now()));
    }

    /**
     * Derived deleteBy queries run inside a transaction, so this annotation must stay.
     */
    @Override
    @Transactional
    public void deleteAllForDataroom(final DataroomId dataroomId) {
        // This removes folder rows as well as dataroom-wide rows.
        assignedAccessRoleEntityRepository.deleteAllByForDataroomId(dataroomId.getId());
    }

    /**
     * Every user whose roles cover the content directly below the parent.
     */
    private List<AssignedAccessRolesForUserInDataroom> findAccesseesTo(final ParentId parentId) {
        final var dataroomId = parentId.getInDataroomId();
        // All rows of the dataroom are loaded and then grouped by user. For example, rows (u1
        // VIEWER on the dataroom, u1 EDITOR on folder F, u2 PREVIEWER on folder G) give two
        // groups. Each group is mapped and kept only if findHighestAccessRoleFor(parentId) finds a
        // role.
        final var entities = assignedAccessRoleEntityRepository.findAllByForDataroomId(dataroomId.getId());
        // The parent map is built once per call and shared by every user's object.
        final var parentsOfFolders = findParentsOfFolders(dataroomId, entities);

        return entities.stream()
                .collect(Collectors.groupingBy(AssignedAccessRoleDatabaseEntity::getToSecutransferUserId))
                .entrySet()
                .stream()
                .map(entry -> map(SecutransferUserId.from(entry.getKey()), dataroomId, entry.getValue(), parentsOfFolders))
                .filter(assignedAccessRoles -> assignedAccessRoles.findHighestAccessRoleFor(parentId).isPresent())
                .toList();
    }

    /**
     * The folder tree is only read when some role is on a folder.
     */
    private Map<FolderId, ParentId> findParentsOfFolders(final DataroomId dataroomId,
                                                         final List<AssignedAccessRoleDatabaseEntity> entities) {
        // allMatch is true for an empty list, so a dataroom without rows also skips the folder
        // query.
        if (entities.stream().allMatch(entity -> entity.getForFolderId() == null)) {
            return Map.of();
        }
        // Maps every folder of the dataroom to its parent, including folders that carry no role.
        return folders.findAllInDataroom(dataroomId)
                .stream()
                .collect(Collectors.toMap(Folder::getId, Folder::getParentId));
    }

    /**
     * Where the user holds several roles on the same dataroom or folder, the highest counts.
     */
    private AssignedAccessRolesForUserInDataroom map(final SecutransferUserId secutransferUserId,
                                                     final DataroomId dataroomId,
                                                     final List<AssignedAccessRoleDatabaseEntity> entities,
                                                     final Map<FolderId, ParentId> parentsOfFolders) {
        // Stays null when the user has only folder roles.
        AccessRoleName forDataroom = null;
        final Map<FolderId, AccessRoleName> forFolders = new HashMap<>();
        for (final var entity : entities) {
            final var accessRoleName = entity.getAccessRoleName();
            if (entity.getForFolderId() == null) {
                forDataroom = highestOf(forDataroom, accessRoleName);
            } else {
                // merge keeps the higher of two roles on the same folder: EDITOR and then VIEWER
                // on F leaves EDITOR.
                forFolders.merge(FolderId.from(entity.getForFolderId()), accessRoleName, this::highestOf);
            }
        }
        return AssignedAccessRolesForUserInDataroom.from(secutransferUserId, dataroomId, forDataroom, forFolders, parentsOfFolders);
    }

    private AccessRoleName highestOf(final AccessRoleName one, final AccessRoleName other) {
        // Only the first argument can be null, because the dataroom accumulator starts null and
        // merge never passes null values. highestOf(VIEWER, OWNER) gives OWNER, since OWNER has
        // the lower ordinal.
        if (one == null) {
            return other;
        }
        return other.isHigherThan(one) ? other : one;
    }
}

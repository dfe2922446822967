/*
 * Immutable domain event for a role assigned on one folder, made only by now(), which records the
 * current time and turns the user, folder and dataroom ids into raw UUIDs. Unlike the dataroom
 * events it keeps no assigning user. It carries the folder's name, while the aggregate id stays
 * the dataroom, so folder assignments group with their dataroom.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A user was given an additional access role on a folder of a dataroom.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class AdditionalForFolderAccessRoleAssigned implements DomainEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID toSecutransferUserId;

    /**
     * The folder itself; inDataroomId names the dataroom that contains it, and now() does not
     * check that the folder really belongs to that dataroom.
     */
    @NonNull
    UUID forFolderId;

    @NonNull
    FileSystemCompatibleName forFolderName;

    @NonNull
    UUID inDataroomId;

    @NonNull
    AccessRoleName accessRoleName;

    public static AdditionalForFolderAccessRoleAssigned now(final SecutransferUserId to,
                                                            final FolderId forFolderId,
                                                            final FileSystemCompatibleName forFolderName,
                                                            final DataroomId inDataroomId,
                                                            final AccessRoleName accessRoleName) {
        return new AdditionalForFolderAccessRoleAssigned(UniformPreciseTime.now(), to.getId(), forFolderId.getId(),
                forFolderName, inDataroomId.getId(), accessRoleName);
    }

    public UUID getAggregateId() {
        return inDataroomId;
    }
}

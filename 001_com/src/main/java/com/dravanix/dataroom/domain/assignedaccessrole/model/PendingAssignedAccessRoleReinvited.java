/*
 * Immutable domain event for a repeated invitation to someone without an account, created only by
 * now(), which stamps the current time and stores the assigner and dataroom as raw UUIDs. It
 * matches the first-invitation event in its fields, except that it carries no HTTP request.
 * getAggregateId returns the dataroom, so the event is grouped with that dataroom.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * An invitation of a user who still has no account was sent again, into a dataroom or, when
 * forFolderName is set, into one of its folders.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class PendingAssignedAccessRoleReinvited implements DomainEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    SecutransferUserEmail toEmail;

    @NonNull
    UUID assignedBySecutransferUserId;

    @NonNull
    UUID forDataroomId;

    @NonNull
    AccessRoleName accessRoleName;

    FileSystemCompatibleName forFolderName;

    public static PendingAssignedAccessRoleReinvited now(final SecutransferUserEmail toEmail,
                                                       final SecutransferUserId assignedBy,
                                                       final DataroomId forDataroomId,
                                                       final AccessRoleName accessRoleName,
                                                       final FileSystemCompatibleName forFolderName) {
        return new PendingAssignedAccessRoleReinvited(UniformPreciseTime.now(), toEmail, assignedBy.getId(),
                forDataroomId.getId(), accessRoleName, forFolderName);
    }

    public UUID getAggregateId() {
        return forDataroomId;
    }
}

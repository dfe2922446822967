package com.dravanix.dataroom.domain.assignedaccessrole.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import jakarta.servlet.http.HttpServletRequest;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A user who has no account yet was invited into a dataroom, or into one of its folders when
 * forFolderName is set. The invitation is handled in the background.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class PendingAssignedAccessRoleInvited implements DomainEvent {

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

    /**
     * The request the invitation was made in, or null outside of a request.
     */
    HttpServletRequest request;

    public static PendingAssignedAccessRoleInvited now(final SecutransferUserEmail toEmail,
                                                       final SecutransferUserId assignedBy,
                                                       final DataroomId forDataroomId,
                                                       final AccessRoleName accessRoleName,
                                                       final FileSystemCompatibleName forFolderName,
                                                       final HttpServletRequest request) {
        return new PendingAssignedAccessRoleInvited(UniformPreciseTime.now(), toEmail, assignedBy.getId(),
                forDataroomId.getId(), accessRoleName, forFolderName, request);
    }

    public UUID getAggregateId() {
        return forDataroomId;
    }
}

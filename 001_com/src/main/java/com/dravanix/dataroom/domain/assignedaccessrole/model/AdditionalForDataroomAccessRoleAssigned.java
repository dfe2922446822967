/*
 * Immutable domain event recording that a user received an additional role on a dataroom, with the
 * assigning user, the dataroom's name and id, and the role. The factory stamps the current time
 * and unwraps the typed ids into raw UUIDs. getAggregateId returns the dataroom id, so the event
 * belongs to the dataroom rather than to a user.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A user was given an additional access role on a dataroom.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class AdditionalForDataroomAccessRoleAssigned implements DomainEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID assignedBySecutransferUserId;

    @NonNull
    UUID toSecutransferUserId;

    @NonNull
    FileSystemCompatibleName inDataroomName;

    @NonNull
    UUID inDataroomId;

    @NonNull
    AccessRoleName accessRoleName;

    public static AdditionalForDataroomAccessRoleAssigned now(final SecutransferUserId assignedBy,
                                                              final SecutransferUserId to,
                                                              final FileSystemCompatibleName inDataroomName,
                                                              final DataroomId inDataroomId,
                                                              final AccessRoleName accessRoleName) {
        // The constructor arguments follow the field order after eventId, so assignedBy must come
        // before to. Swapping them would compile, since both are UUIDs.
        return new AdditionalForDataroomAccessRoleAssigned(UniformPreciseTime.now(), assignedBy.getId(), to.getId(), inDataroomName,
                inDataroomId.getId(), accessRoleName);
    }

    public UUID getAggregateId() {
        return inDataroomId;
    }
}

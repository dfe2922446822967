/*
 * Immutable domain event for a role assigned on an end-to-end encrypted dataroom, created only
 * through now(), which takes the time of the call and stores raw UUIDs of assigner, assignee and
 * dataroom. Its fields match the admin-assigned dataroom event, except that the last flag concerns
 * the SecuPass instead of a notification. Each instance gets its own random eventId from the field
 * initializer.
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
 * A user was given an additional access role on an end-to-end encrypted dataroom.
 * secuPassV3ForAssignedAccessRole tells whether the user already has a SecuPass of version 3.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class AdditionalForE2eeDataroomAccessRoleAssigned implements DomainEvent {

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

    /**
     * Primitive, so it has no null case and the caller must always decide it; Lombok names its
     * getter isSecuPassV3ForAssignedAccessRole.
     */
    boolean secuPassV3ForAssignedAccessRole;

    public static AdditionalForE2eeDataroomAccessRoleAssigned now(final SecutransferUserId assignedBy,
                                                                  final SecutransferUserId to,
                                                                  final FileSystemCompatibleName inDataroomName,
                                                                  final DataroomId inDataroomId,
                                                                  final AccessRoleName accessRoleName,
                                                                  final boolean secuPassV3ForAssignedAccessRole) {
        return new AdditionalForE2eeDataroomAccessRoleAssigned(UniformPreciseTime.now(), assignedBy.getId(), to.getId(), inDataroomName,
                inDataroomId.getId(), accessRoleName, secuPassV3ForAssignedAccessRole);
    }

    /**
     * Keyed by the dataroom, not by a user, so consumers that group events by aggregate see this
     * one next to other events of the same dataroom.
     */
    public UUID getAggregateId() {
        return inDataroomId;
    }
}

/*
 * Immutable domain event, built only through now(), which stamps the current UniformPreciseTime
 * and unwraps the user and dataroom id wrappers into raw UUIDs. Lombok's private all-args
 * constructor skips the initialized eventId, so each instance draws its own random id.
 * getAggregateId ties the event to the dataroom rather than to either user.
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
 * A system administrator gave a user an additional access role on a dataroom. The user is told
 * only when sendNotification is set.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class AdditionalForDataroomAccessRoleAssignedByAdmin implements DomainEvent {

    /**
     * Generated per instance and never passed in, so two events with otherwise equal data still
     * differ in eventId and therefore in the Lombok-generated equals.
     */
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

    boolean sendNotification;

    public static AdditionalForDataroomAccessRoleAssignedByAdmin now(final SecutransferUserId assignedBy,
                                                                     final SecutransferUserId to,
                                                                     final FileSystemCompatibleName inDataroomName,
                                                                     final DataroomId inDataroomId,
                                                                     final AccessRoleName accessRoleName,
                                                                     final boolean sendNotification) {
        return new AdditionalForDataroomAccessRoleAssignedByAdmin(UniformPreciseTime.now(), assignedBy.getId(), to.getId(), inDataroomName,
                inDataroomId.getId(), accessRoleName, sendNotification);
    }

    public UUID getAggregateId() {
        return inDataroomId;
    }
}

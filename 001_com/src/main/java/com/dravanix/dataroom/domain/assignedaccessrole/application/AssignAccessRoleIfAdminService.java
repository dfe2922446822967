/*
 * Assigns a dataroom-wide access role on behalf of a system administrator. The single method
 * checks three things in order: that the caller is a sysadmin, that the dataroom exists, and that
 * the target user already holds some role in it. It returns a validation error at the first failed
 * check. Only when all checks pass does it replace the user's dataroom-level role and publish an
 * event carrying the dataroom name and the notification flag.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AdditionalForDataroomAccessRoleAssignedByAdmin;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.Optional;

import lombok.AllArgsConstructor;

/**
 * Lets a system administrator give a member of a dataroom a role on the whole dataroom.
 */
@AllArgsConstructor
public class AssignAccessRoleIfAdminService {

    /**
     * The four collaborators are final and set by the Lombok constructor, which
     * AssignedAccessRoleConfiguration calls.
     */
    private final Datarooms datarooms;
    private final AssignedAccessRoles assignedAccessRoles;
    private final SecutransferUsers secutransferUsers;
    private final DomainEventPublisher domainEventPublisher;

    /**
     * The user must already hold a role in the dataroom. The new role replaces the user's role on
     * the dataroom itself. Returns empty on success, otherwise the first error met.
     */
    public Optional<AssignedAccessRoleError> assignAccessRoleToUserIfSysAdmin(final DataroomId dataroomId,
                                                                             final SecutransferUserId toSecutransferUserId,
                                                                             final SecutransferUserId sysAdminId,
                                                                             final AccessRoleName accessRoleName,
                                                                             final boolean sendNotification) {
        // Checked first, so a caller who is not a sysadmin gets USER_IS_NOT_SYSTEM_ADMINISTRATOR
        // even for a dataroom that does not exist.
        if (!secutransferUsers.isSysAdmin(sysAdminId)) {
            return Optional.of(AssignedAccessRoleValidationError.from(
                    AssignedAccessRoleDomainErrorCode.USER_IS_NOT_SYSTEM_ADMINISTRATOR,
                    ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID, ValidationErrorCode.IS_NOT_AUTHORIZED)));
        }

        // The dataroom is loaded, not only checked for existence, because its name goes into the
        // published event.
        final var dataroom = datarooms.findBy(dataroomId);
        if (dataroom.isEmpty()) {
            return Optional.of(AssignedAccessRoleValidationError.from(
                    AssignedAccessRoleDomainErrorCode.DATAROOM_DOES_NOT_EXIST,
                    ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.DATAROOM, ValidationErrorCode.DOES_NOT_EXIST)));
        }

        // Any existing role counts, whether on the dataroom or on a folder. A user with no role
        // rows in the dataroom cannot be given a dataroom role through this method.
        if (assignedAccessRoles.findForSecutransferUserForDataroom(dataroomId, toSecutransferUserId).isEmpty()) {
            return Optional.of(AssignedAccessRoleValidationError.from(
                    AssignedAccessRoleDomainErrorCode.USER_HAS_NO_ACCESS_TO_DATAROOM,
                    ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ASSIGNED_ACCESS_ROLES_FOR_USER_IN_DATAROOM,
                            ValidationErrorCode.IS_NOT_AUTHORIZED)));
        }

        // The role is written before the event is published, so listeners see the event only after
        // the repository call has returned. The repository drops the user's previous dataroom-wide
        // roles but keeps folder roles.
        assignedAccessRoles.assignDataroomAccessRole(dataroomId, toSecutransferUserId, accessRoleName, sysAdminId);
        domainEventPublisher.publish(AdditionalForDataroomAccessRoleAssignedByAdmin.now(
                sysAdminId, toSecutransferUserId, dataroom.get().getName(), dataroomId, accessRoleName, sendNotification));

        // Empty means the role was assigned and the event sent.
        return Optional.empty();
    }
}

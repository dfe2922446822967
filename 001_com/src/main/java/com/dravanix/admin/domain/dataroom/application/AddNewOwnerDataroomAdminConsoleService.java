/*
 * Promotes a dataroom member who is not yet an owner to the owner role, acting for the logged-in
 * admin. The submitted form supplies the dataroom id and the new owner's id as strings, and both
 * are turned into typed ids. Two checks run before any write: DataroomAdminConsoleService must
 * find the dataroom, and the user must be among its non-owner members. Only then does
 * AssignAccessRoleIfAdminService assign the role. Failures come back as an Optional error rather
 * than being thrown, and an empty Optional means success.
 */
package com.dravanix.admin.domain.dataroom.application;

import static com.dravanix.domain.commons.model.Result.hasFailed;
import static com.dravanix.domain.commons.model.ValidationErrorCode.DOES_NOT_EXIST;
import static com.dravanix.domain.commons.model.ValidationErrorCode.IS_NOT_AUTHORIZED;

import com.dravanix.admin.domain.dataroom.model.EditDataroomInfo;
import com.dravanix.dataroom.domain.assignedaccessrole.application.AssignAccessRoleIfAdminService;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

@AllArgsConstructor
@Log4j2
public class AddNewOwnerDataroomAdminConsoleService {

    private final ISecurityManager securityManager;
    private final AssignAccessRoleIfAdminService assignAccessRoleIfAdminService;
    private final DataroomAdminConsoleService dataroomAdminConsoleService;

    /**
     * The ids are parsed before any check, so a newOwner or logged-in uuid that is not a valid
     * UUID makes UUID.fromString throw IllegalArgumentException instead of returning a validation
     * error.
     */
    public Optional<AssignedAccessRoleError> promoteToOwner(EditDataroomInfo editDataroomInfo) {

        var loggedInUser = securityManager.findLoggedInUser();
        var dataroomId = DataroomId.from(editDataroomInfo.getDataroomId());
        var newOwnerId = SecutransferUserId.from(UUID.fromString(editDataroomInfo.getNewOwner()));
        var loggedInAdminId = SecutransferUserId.from(UUID.fromString(loggedInUser.getUuid()));

        var dataroomInfoOrError = dataroomAdminConsoleService.findDataroomInfoFor(dataroomId);
        // Any failure from the lookup is reported as DATAROOM_DOES_NOT_EXIST, whatever detail the
        // lookup's own error held.
        if (hasFailed(dataroomInfoOrError)) {
            return Optional.of(AssignedAccessRoleValidationError.from(
                    AssignedAccessRoleDomainErrorCode.DATAROOM_DOES_NOT_EXIST,
                    ArgumentRelatedValidationErrors.from(
                            DefaultArgumentNameCode.DATAROOM,
                            DOES_NOT_EXIST
                    )));
        }

        // The new owner has to be one of the dataroom's members that are not owners yet
        if (dataroomInfoOrError.get().notOwners().isEmpty() ||
                dataroomInfoOrError.get().notOwners().stream()
                        .noneMatch(dto -> dto.userId().equals(editDataroomInfo.getNewOwner()))) {
            // The membership test compares dto.userId() with the raw form string, so a match needs
            // both to use the same text form of the UUID.
            return Optional.of(AssignedAccessRoleValidationError.from(
                    AssignedAccessRoleDomainErrorCode.USER_HAS_NO_ACCESS_TO_DATAROOM,
                    ArgumentRelatedValidationErrors.from(
                            DefaultArgumentNameCode.ASSIGNED_ACCESS_ROLES_FOR_USER_IN_DATAROOM,
                            IS_NOT_AUTHORIZED
                    )));
        }

        // The logged-in admin is passed as the actor, and the result of this call is returned to
        // the caller unchanged.
        var assignmentErrorOnCommit = assignAccessRoleIfAdminService.assignAccessRoleToUserIfSysAdmin(
                dataroomId,
                newOwnerId,
                loggedInAdminId,
                AccessRoleName.OWNER,
                true
        );

        // The promotion is logged only when no error came back, so failed attempts leave no log
        // entry here.
        if (assignmentErrorOnCommit.isEmpty()) {
            log.info("Promoting an user with id {} to owner role of dataroom {} by admin with id {}",
                    editDataroomInfo.getNewOwner(),
                    editDataroomInfo.getDataroomId(),
                    loggedInAdminId.getId().toString());
        }

        return assignmentErrorOnCommit;
    }
}

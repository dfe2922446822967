/*
 * Application service that deletes a dataroom and everything in it, after checking that the caller
 * is a system administrator and that the dataroom exists. It reads the dataroom's files, fires a
 * FileDeleted event per file through Files, then asks Folders, AssignedAccessRoles and Datarooms
 * in turn to delete their records for it. Failed checks come back as a Left; exceptions thrown
 * inside the repositories are not caught here.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.dataroom.model.DataroomError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationErrorCode;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.FileDeleted;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

/**
 * Deletes a whole dataroom on behalf of a system administrator.
 */
@Log4j2
@AllArgsConstructor
public class DeleteDataroomService {

    private final Datarooms datarooms;
    private final Folders folders;
    private final Files files;
    private final AssignedAccessRoles assignedAccessRoles;
    private final SecutransferUsers secutransferUsers;

    /**
     * Files go first, each through FileDeleted so that their content is deleted too; then the
     * folders, the access roles and the dataroom itself. Should a step fail, the dataroom is still
     * there and the deletion can be repeated.
     */
    public Either<DataroomError, DataroomId> deleteDataroomIfSysAdmin(final DataroomId dataroomId,
                                                                     final SecutransferUserId deletedBy) {
        // Authorization comes first, so a non-administrator gets IS_NOT_AUTHORIZED even for a
        // dataroom id that does not exist, and learns nothing about which ids exist.
        if (!secutransferUsers.isSysAdmin(deletedBy)) {
            return Result.fail(DataroomValidationError.from(DataroomValidationErrorCode.USER_IS_NOT_SYSTEM_ADMINISTRATOR,
                    DefaultArgumentNameCode.ID, ValidationErrorCode.IS_NOT_AUTHORIZED));
        }
        if (datarooms.findBy(dataroomId).isEmpty()) {
            return Result.fail(DataroomValidationError.from(DataroomValidationErrorCode.DATAROOM_DOES_NOT_EXIST,
                    DefaultArgumentNameCode.DATAROOM, ValidationErrorCode.DOES_NOT_EXIST));
        }

        // The list is read once, before any deletion; the logged count is its size, for example 0
        // for an empty dataroom, which still goes on to delete folders, roles and the dataroom.
        final var filesOfDataroom = files.findAllInDataroom(dataroomId);
        log.info("Deleting dataroom {} with {} files", dataroomId.getId(), filesOfDataroom.size());
        filesOfDataroom.forEach(file -> files.trigger(FileDeleted.now(file.id())));
        folders.deleteAllInDataroom(dataroomId);
        assignedAccessRoles.deleteAllForDataroom(dataroomId);
        datarooms.delete(dataroomId);

        // Returns the same id it was given, as confirmation of the deletion.
        return Result.success(dataroomId);
    }
}

package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationErrorCode;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.AllArgsConstructor;

/**
 * Finds a dataroom for a user who holds an access role in it, on the dataroom or on one of its
 * folders.
 */
@AllArgsConstructor
public class GetDataroomIHaveAccessToService {

    private final Datarooms datarooms;
    private final AssignedAccessRoles assignedAccessRoles;

    /**
     * Fails when the id is not a UUID, when no dataroom has it, or when the user holds no role in
     * it. A dataroom the user cannot access is reported like a missing one.
     */
    public Either<DataroomError, Dataroom> getDataroomIHaveAccessTo(final SecutransferUserId secutransferUserId,
                                                                   final String rawDataroomId) {
        final DataroomId dataroomId;
        try {
            dataroomId = DataroomId.from(UUID.fromString(rawDataroomId));
        } catch (final IllegalArgumentException | NullPointerException e) {
            return Result.fail(DataroomValidationError.from(DataroomValidationErrorCode.DATAROOM_ID_IS_NOT_VALID,
                    DefaultArgumentNameCode.ID, ValidationErrorCode.COULD_NOT_BE_PARSED));
        }

        final var dataroom = datarooms.findBy(dataroomId);
        if (dataroom.isEmpty()
                || assignedAccessRoles.findForSecutransferUserForDataroom(dataroomId, secutransferUserId).isEmpty()) {
            return Result.fail(DataroomValidationError.from(DataroomValidationErrorCode.DATAROOM_DOES_NOT_EXIST,
                    DefaultArgumentNameCode.DATAROOM, ValidationErrorCode.DOES_NOT_EXIST));
        }

        return Result.success(dataroom.get());
    }
}

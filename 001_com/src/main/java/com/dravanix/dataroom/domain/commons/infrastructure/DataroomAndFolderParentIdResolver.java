/*
 * Resolves a raw UUID into a ParentId by querying the dataroom repository first and then the
 * folder repository. When neither finds it, it returns a Left with PARENT_DOES_NOT_EXIST. The
 * constructor is package-private, so instances come from DataroomDomainConfiguration in the same
 * package.
 */
package com.dravanix.dataroom.domain.commons.infrastructure;

import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.commons.model.ParentIdResolver;
import com.dravanix.dataroom.domain.dataroom.model.DataroomError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationErrorCode;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

/**
 * Looks the id up as a dataroom first, then as a folder.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class DataroomAndFolderParentIdResolver implements ParentIdResolver {

    private final Datarooms datarooms;
    private final Folders folders;

    @Override
    public Either<DataroomError, ParentId> getParentIdEither(final UUID rawParentId) {
        // The UUID is tried as a dataroom id first, so if a dataroom and a folder shared an id,
        // the dataroom would win.
        final var dataroomId = DataroomId.from(rawParentId);
        if (datarooms.findBy(dataroomId).isPresent()) {
            return Result.success(ParentId.from(dataroomId));
        }

        final var folder = folders.findBy(FolderId.from(rawParentId));
        if (folder.isPresent()) {
            // The dataroom is read from the stored folder's own parent, so the result names the
            // folder together with its containing dataroom; for a folder F directly below dataroom
            // D the result is ParentId(F, D).
            return Result.success(ParentId.from(folder.get().getId(), folder.get().getParentId().getInDataroomId()));
        }

        return Result.fail(DataroomValidationError.from(DataroomValidationErrorCode.PARENT_DOES_NOT_EXIST,
                DefaultArgumentNameCode.ID, ValidationErrorCode.DOES_NOT_EXIST));
    }
}

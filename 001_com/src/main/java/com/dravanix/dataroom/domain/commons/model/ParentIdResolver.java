package com.dravanix.dataroom.domain.commons.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomError;

import io.vavr.control.Either;

import java.util.UUID;

/**
 * Resolves a raw id to the dataroom or folder it names.
 */
public interface ParentIdResolver {

    /**
     * Fails when the id names neither a dataroom nor a folder.
     */
    Either<DataroomError, ParentId> getParentIdEither(UUID rawParentId);
}

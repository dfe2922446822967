/*
 * Answers name lookups by loading the whole dataroom through the Datarooms port and keeping only
 * its name.
 */
package com.dravanix.dataroom.domain.dataroom.infrastructure;

import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.dataroom.model.FindDataroomName;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

/**
 * Reads the name through the stored datarooms.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class FindDataroomNameDatabaseRepository implements FindDataroomName {

    private final Datarooms datarooms;

    @Override
    public Optional<FileSystemCompatibleName> findDataroomName(final DataroomId dataroomId) {
        // Empty exactly when findBy is empty. Otherwise the name was already checked as file
        // system compatible when the Dataroom was built.
        return datarooms.findBy(dataroomId).map(Dataroom::getName);
    }
}

package com.dravanix.dataroom.domain.deletionperiod.application;

import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.FileDeleted;
import com.dravanix.dataroom.domain.file.model.Files;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

/**
 * Deletes the files of datarooms that have a deletion period, once they are older than it.
 */
@Log4j2
@AllArgsConstructor
public class DeleteFilesAfterPeriod {

    private final Datarooms datarooms;
    private final Files files;

    /**
     * The age of a file counts from the time it was intended for sharing. The content goes along,
     * as each file is deleted through FileDeleted.
     */
    public void deleteFilesOlderThanDeletionPeriod() {
        final var now = Instant.now();
        for (final var dataroom : datarooms.findAllWithDeletionPeriod()) {
            final var deletionPeriod = dataroom.getDeletionPeriod().orElseThrow();
            final var expiredFiles = files.findAllInDataroomIntendedForSharingBefore(dataroom.getId(), now.minus(deletionPeriod));
            if (!expiredFiles.isEmpty()) {
                log.info("Deleting {} files of dataroom {} older than {} days", expiredFiles.size(),
                        dataroom.getId().getId(), deletionPeriod.toDays());
            }
            expiredFiles.forEach(file -> files.trigger(FileDeleted.now(file.id())));
        }
    }
}

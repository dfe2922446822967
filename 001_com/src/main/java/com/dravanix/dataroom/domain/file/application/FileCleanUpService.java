package com.dravanix.dataroom.domain.file.application;

import com.dravanix.dataroom.domain.file.model.FileDeleted;
import com.dravanix.dataroom.domain.file.model.Files;

import java.time.Duration;
import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

/**
 * Deletes files that were intended for sharing long ago but never got shared, i.e. whose upload
 * was abandoned.
 */
@Log4j2
@AllArgsConstructor
public class FileCleanUpService {

    private final Files files;

    /**
     * How long a file may stay unshared after it was intended for sharing.
     */
    private final Duration maximumAgeOfUnsharedFiles;

    public void deleteFilesOlderThanGivenHoursAndNotInStatusShared() {
        final var abandonedFiles = files.findAllNotSharedIntendedForSharingBefore(Instant.now().minus(maximumAgeOfUnsharedFiles));
        if (!abandonedFiles.isEmpty()) {
            log.info("Deleting {} files not shared within {} hours", abandonedFiles.size(), maximumAgeOfUnsharedFiles.toHours());
        }
        abandonedFiles.forEach(file -> files.trigger(FileDeleted.now(file.id())));
    }
}

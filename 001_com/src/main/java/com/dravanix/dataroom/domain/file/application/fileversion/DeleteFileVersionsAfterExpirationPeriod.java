package com.dravanix.dataroom.domain.file.application.fileversion;

import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.AccessibleFile;
import com.dravanix.dataroom.domain.file.model.FileDeleted;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.SharedFile;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformationService;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

/**
 * Deletes older versions of files in datarooms that have a file version expiration period. The
 * latest version of a file is never deleted here.
 */
@Log4j2
@AllArgsConstructor
public class DeleteFileVersionsAfterExpirationPeriod {

    private final Datarooms datarooms;
    private final Files files;
    private final FileVersionInformationService fileVersionInformationService;

    /**
     * A shared or accessible version expires when a later version exists and it was itself
     * intended for sharing longer ago than the expiration period.
     */
    public void deleteFileVersionsOlderThanExpirationPeriod() {
        final var now = Instant.now();
        for (final var dataroom : datarooms.findAllWithFileVersionExpirationPeriod()) {
            final var expirationPeriod = dataroom.getFileVersionExpirationPeriod().orElseThrow();
            final var expiredVersions = files.findAllInDataroomIntendedForSharingBefore(dataroom.getId(), now.minus(expirationPeriod))
                    .stream()
                    .filter(file -> file instanceof SharedFile || file instanceof AccessibleFile)
                    .filter(file -> !fileVersionInformationService.isLatestFileVersion(file))
                    .toList();
            if (!expiredVersions.isEmpty()) {
                log.info("Deleting {} file versions of dataroom {} older than {} days", expiredVersions.size(),
                        dataroom.getId().getId(), expirationPeriod.toDays());
            }
            expiredVersions.forEach(file -> files.trigger(FileDeleted.now(file.id())));
        }
    }
}

/*
 * Exposes a read-only actuator endpoint, migrationProgress, that reports the S3 storage migration
 * as a flat map of strings. Each value comes from the counters and timers kept by
 * MoveToS3StorageInitializer and is read at request time.
 */
package com.dravanix.actuator;

import com.dravanix.server.init.MoveToS3StorageInitializer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;

import org.apache.commons.io.FileUtils;
import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
@Endpoint(id = "migrationProgress")
public class MigrationProgressEndpoint {

    final MoveToS3StorageInitializer moveToS3StorageInitializer;

    @ReadOperation
    public Map<String, String> progress() {
        // The conversion truncates, so 150000 ms of elapsed time is reported as 2 minutes.
        final long elapsedTimeInMinutes = TimeUnit.MILLISECONDS.toMinutes(moveToS3StorageInitializer
                .getElapsedTimeSinceStartOfMigration());
        final long usedDiskSpace = moveToS3StorageInitializer.getUsedDiskSpace();
        final long usedS3Space = moveToS3StorageInitializer.getUsedS3Space();
        // This is disk usage minus S3 usage in readable form, rounded down to the largest whole
        // unit. For example, a 3,000,000,000 byte gap is shown as "2 GB".
        final String spaceDifference = FileUtils.byteCountToDisplaySize(usedDiskSpace - usedS3Space);
        return Map.of("isMigrating",
                String.valueOf(moveToS3StorageInitializer.isMigrate()),
                "alreadyMigratedFiles",
                String.valueOf(moveToS3StorageInitializer.getAlreadyMigratedFilesCount()),
                "totalAmountOfFilesToBeMigrated",
                String.valueOf(moveToS3StorageInitializer.getAmountOfFilesToBeMigrated()),
                "elapsedTimeInMinutesSinceStartOfMigration",
                String.valueOf(elapsedTimeInMinutes),
                "usedDiskSpaceInBytes",
                String.valueOf(usedDiskSpace),
                "usedS3SpaceInBytes",
                String.valueOf(usedS3Space),
                "spaceDifference",
                spaceDifference);
    }
}

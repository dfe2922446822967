package com.dravanix.dataroom.domain.dataroom.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.domain.commons.model.FileSystemCompatibleName;

import java.time.Duration;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A dataroom. The deletion period and the file version expiration period are counted in days and
 * are absent when the dataroom keeps its files, respectively its file versions, without limit.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class Dataroom {

    @NonNull
    DataroomId id;

    @NonNull
    FileSystemCompatibleName name;

    boolean encrypted;

    Integer deletionPeriodInDays;

    Integer fileVersionExpirationPeriodInDays;

    public static Dataroom from(final DataroomId id,
                                final FileSystemCompatibleName name,
                                final boolean encrypted,
                                final Integer deletionPeriodInDays,
                                final Integer fileVersionExpirationPeriodInDays) {
        return new Dataroom(id, name, encrypted, deletionPeriodInDays, fileVersionExpirationPeriodInDays);
    }

    public Optional<Duration> getDeletionPeriod() {
        return Optional.ofNullable(deletionPeriodInDays).map(Duration::ofDays);
    }

    public Optional<Duration> getFileVersionExpirationPeriod() {
        return Optional.ofNullable(fileVersionExpirationPeriodInDays).map(Duration::ofDays);
    }
}

package com.dravanix.dataroom.domain.file.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * The review detected a virus in the file's content; the file and its content are deleted. Carries the ids of the users with access to the file, who are to be told.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class FileReviewVirusDetected implements FileEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID fileId;

    @NonNull
    FileInformation fileInformation;

    @NonNull
    Set<UUID> usersWithAccess;

    public static FileReviewVirusDetected now(final FileInformation fileInformation, final Set<UUID> usersWithAccess) {
        return new FileReviewVirusDetected(UniformPreciseTime.now(), fileInformation.getId().getId(), fileInformation,
                Set.copyOf(usersWithAccess));
    }
}

package com.dravanix.dataroom.domain.file.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.activity.model.fileactivity.FileDownloadedByUserActivity;
import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Several files were downloaded in one zip archive; one activity per file whose content was
 * written.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class ZippedFilesDownloaded implements DomainEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    List<FileDownloadedByUserActivity> activities;

    public static ZippedFilesDownloaded now(final List<FileDownloadedByUserActivity> activities) {
        return new ZippedFilesDownloaded(UniformPreciseTime.now(), List.copyOf(activities));
    }

    /**
     * The download is its own aggregate, as it spans files of possibly several folders.
     */
    public UUID getAggregateId() {
        return eventId;
    }
}

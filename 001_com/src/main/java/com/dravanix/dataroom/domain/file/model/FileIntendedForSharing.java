package com.dravanix.dataroom.domain.file.model;

import static lombok.AccessLevel.PRIVATE;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

/**
 * A file in state: Announced for sharing; its content is still to be uploaded.
 */
@Value
@RequiredArgsConstructor(access = PRIVATE)
public class FileIntendedForSharing implements File {

    @NonNull
    FileInformation fileInformation;

    public static FileIntendedForSharing from(final FileInformation fileInformation) {
        return new FileIntendedForSharing(fileInformation);
    }
}

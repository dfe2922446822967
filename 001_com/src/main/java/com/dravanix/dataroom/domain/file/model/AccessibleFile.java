package com.dravanix.dataroom.domain.file.model;

import static lombok.AccessLevel.PRIVATE;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

/**
 * A file in state: Made accessible to the members of its end-to-end encrypted dataroom.
 */
@Value
@RequiredArgsConstructor(access = PRIVATE)
public class AccessibleFile implements File {

    @NonNull
    FileInformation fileInformation;

    public static AccessibleFile from(final FileInformation fileInformation) {
        return new AccessibleFile(fileInformation);
    }
}

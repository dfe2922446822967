package com.dravanix.dataroom.domain.file.model;

import static lombok.AccessLevel.PRIVATE;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

/**
 * A file in state: Shared with the members of its dataroom.
 */
@Value
@RequiredArgsConstructor(access = PRIVATE)
public class SharedFile implements File {

    @NonNull
    FileInformation fileInformation;

    public static SharedFile from(final FileInformation fileInformation) {
        return new SharedFile(fileInformation);
    }
}

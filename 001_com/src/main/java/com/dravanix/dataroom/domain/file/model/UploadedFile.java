package com.dravanix.dataroom.domain.file.model;

import static lombok.AccessLevel.PRIVATE;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

/**
 * A file in state: Its content is uploaded; it is not shared yet.
 */
@Value
@RequiredArgsConstructor(access = PRIVATE)
public class UploadedFile implements File {

    @NonNull
    FileInformation fileInformation;

    public static UploadedFile from(final FileInformation fileInformation) {
        return new UploadedFile(fileInformation);
    }
}

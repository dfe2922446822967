package com.dravanix.dataroom.domain.file.model;

import static lombok.AccessLevel.PRIVATE;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

/**
 * Where a file lies: the names of its dataroom and of the folders above it, joined with '/'. For
 * example "Projects/Reports/2024" for a file in folder "2024" of folder "Reports" of dataroom
 * "Projects".
 */
@Value
@RequiredArgsConstructor(access = PRIVATE)
public class FilePath {

    static final String SEPARATOR = "/";

    @NonNull
    String path;

    public static FilePath from(final String path) {
        return new FilePath(path);
    }
}

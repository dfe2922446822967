package com.dravanix.dataroom.domain.file.model;

import static lombok.AccessLevel.PRIVATE;

import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

/**
 * One action meant to be taken on each of the files.
 */
@Value
@RequiredArgsConstructor(access = PRIVATE)
public class FilesAction {

    @NonNull
    FilesActionName name;

    @NonNull
    Set<File> files;

    public static FilesAction of(final FilesActionName name, final Set<File> files) {
        return new FilesAction(name, Set.copyOf(files));
    }
}

/*
 * Immutable value holding the facts that every file state shares, all of them required. Each state
 * class wraps one instance, and the containing dataroom is derived from the parent id rather than
 * stored.
 */
package com.dravanix.dataroom.domain.file.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformation;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * What is known about a file whatever its state.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class FileInformation {

    @NonNull
    FileId id;

    @NonNull
    FileSystemCompatibleName name;

    @NonNull
    FileSize size;

    @NonNull
    SecutransferUserId sharer;

    @NonNull
    UniformPreciseTime intendedSharingAt;

    @NonNull
    UniformPreciseTime fileSystemLastModified;

    @NonNull
    ParentId parentId;

    @NonNull
    FileVersionInformation fileVersionInformation;

    /**
     * All eight arguments must be non-null. Lombok's generated constructor throws
     * NullPointerException on any null, so a partly known file cannot be built.
     */
    public static FileInformation from(final FileId id,
                                       final FileSystemCompatibleName name,
                                       final FileSize size,
                                       final SecutransferUserId sharer,
                                       final UniformPreciseTime intendedSharingAt,
                                       final UniformPreciseTime fileSystemLastModified,
                                       final ParentId parentId,
                                       final FileVersionInformation fileVersionInformation) {
        // Arguments are passed in field order. Swapping the two UniformPreciseTime values would
        // still compile but would mix up the times.
        return new FileInformation(id, name, size, sharer, intendedSharingAt, fileSystemLastModified, parentId,
                fileVersionInformation);
    }

    /**
     * The dataroom of the file's parent.
     */
    public DataroomId getContainingDataroom() {
        // Derived from the parent id on each call, so it cannot drift from parentId.
        return parentId.getInDataroomId();
    }
}

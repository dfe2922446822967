/*
 * Immutable event recording that a file was announced, built only through now(). Rather than
 * nesting domain objects, now() flattens the sharer, the parent, the dataroom and the version
 * information into UUIDs and plain values. The event therefore holds only ids, names, sizes, times
 * and a version number.
 */
package com.dravanix.dataroom.domain.file.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformation;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A sharer announced a file for sharing. Storage for its content is reserved next, in one piece or
 * in chunks.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class FileWasIntendedForSharing implements FileEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID fileId;

    @NonNull
    FileSystemCompatibleName name;

    @NonNull
    FileSize transferSize;

    @NonNull
    UUID sharerId;

    @NonNull
    UUID parentId;

    /**
     * Taken from the parent id at creation, so it holds the dataroom the parent lies in even when
     * the parent is a folder.
     */
    @NonNull
    UUID inDataroomId;

    @NonNull
    Boolean inChunks;

    @NonNull
    UniformPreciseTime fileSystemLastModified;

    @NonNull
    UUID fileVersionSetId;

    /**
     * A primitive int, so unlike the other fields it has no null check.
     */
    int fileVersion;

    public static FileWasIntendedForSharing now(final FileId fileId,
                                                final FileSystemCompatibleName name,
                                                final FileSize transferSize,
                                                final SecutransferUserId sharer,
                                                final ParentId parentId,
                                                final boolean inChunks,
                                                final UniformPreciseTime fileSystemLastModified,
                                                final FileVersionInformation fileVersionInformation) {
        // Arguments must follow the field order after eventId, which is left out because it is an
        // initialized field. The boolean inChunks is autoboxed into the Boolean field.
        return new FileWasIntendedForSharing(UniformPreciseTime.now(), fileId.getId(), name, transferSize,
                sharer.getId(), parentId.getId(), parentId.getInDataroomId().getId(), inChunks, fileSystemLastModified,
                fileVersionInformation.fileVersionSetId(), fileVersionInformation.fileVersion());
    }
}

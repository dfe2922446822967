package com.dravanix.dataroom.domain.commons.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * The parent of a file or folder: either the dataroom itself or a folder inside it. A parent whose
 * id equals the id of its dataroom is the dataroom, any other parent is a folder of that dataroom.
 */
@EqualsAndHashCode
@ToString
@RequiredArgsConstructor(access = PRIVATE)
public final class ParentId {

    @NonNull
    private final UUID id;

    @NonNull
    private final UUID inDataroomId;

    public static ParentId from(final UUID parentId, final UUID inDataroomId) {
        return new ParentId(parentId, inDataroomId);
    }

    public static ParentId from(final DataroomId dataroomId) {
        return new ParentId(dataroomId.getId(), dataroomId.getId());
    }

    public static ParentId from(final FolderId folderId, final DataroomId inDataroomId) {
        return new ParentId(folderId.getId(), inDataroomId.getId());
    }

    public UUID getId() {
        return id;
    }

    public boolean isDataroom() {
        return id.equals(inDataroomId);
    }

    public boolean isFolder() {
        return !isDataroom();
    }

    /**
     * Throws IllegalStateException when the parent is the dataroom itself.
     */
    public FolderId getFolder() {
        if (!isFolder()) {
            throw new IllegalStateException("Parent %s is not a folder!".formatted(id));
        }
        return FolderId.from(id);
    }

    /**
     * Throws IllegalStateException when the parent is a folder.
     */
    public DataroomId getDataroom() {
        if (!isDataroom()) {
            throw new IllegalStateException("Parent %s is not a dataroom!".formatted(id));
        }
        return DataroomId.from(id);
    }

    /**
     * The dataroom the parent belongs to, for a dataroom parent the dataroom itself.
     */
    public DataroomId getInDataroomId() {
        return DataroomId.from(inDataroomId);
    }
}

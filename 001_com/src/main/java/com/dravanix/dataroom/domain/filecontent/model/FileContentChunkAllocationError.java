package com.dravanix.dataroom.domain.filecontent.model;

import lombok.Getter;

/**
 * Reasons why no storage could be reserved for a chunk of a file's content.
 */
@Getter
public enum FileContentChunkAllocationError {

    COULD_NOT_ALLOCATE("could.not.allocate"),
    INVALID_CHUNK_OFFSET("invalid.chunk.offset"),
    NOT_ENOUGH_SPACE_LEFT("not.enough.space.left"),
    STORAGE_IS_LOCKED("storage.is.locked"),
    STORAGE_SLOT_ALREADY_IN_USE("storage.slot.already.in.use");

    /**
     * Dotted key exposed through the Lombok getter, derived from the constant's name.
     */
    String errorCode;

    FileContentChunkAllocationError(String errorCode) {
        this.errorCode = errorCode;
    }
}

package com.dravanix.dataroom.domain.filecontent.model;

import lombok.Getter;

/**
 * Reasons why a chunk of a file's content could not be deleted.
 */
@Getter
public enum FileContentChunkDeletionError {

    COULD_NOT_DELETE("could.not.delete"),
    INVALID_CHUNK_OFFSET("invalid.chunk.offset"),
    STORAGE_IS_LOCKED("storage.is.locked");

    /**
     * Dotted key exposed through the Lombok getter, derived from the constant's name.
     */
    String errorCode;

    FileContentChunkDeletionError(String errorCode) {
        this.errorCode = errorCode;
    }
}

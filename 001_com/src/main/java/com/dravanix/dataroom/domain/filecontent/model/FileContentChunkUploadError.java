package com.dravanix.dataroom.domain.filecontent.model;

import lombok.Getter;

/**
 * Reasons why uploading one chunk of a file's content failed. The error code is what the uploading
 * client receives.
 */
@Getter
public enum FileContentChunkUploadError {

    CALLING_WRONG_ENDPOINT_AS_FILE_IS_NOT_CHUNKED("calling.wrong.endpoint.as.file.is.not.chunked"),
    COULD_NOT_UPLOAD("could.not.upload"),
    FILE_CONTENT_CHUNK_COULD_NOT_BE_FINALIZED("file.content.chunk.could.not.be.finalized"),
    FILE_CONTENT_CHUNK_COULD_NOT_BE_WRITTEN("file.content.chunk.could.not.be.written"),
    INVALID_CHUNK_OFFSET("invalid.chunk.offset"),
    STORAGE_SLOT_NOT_FOUND("storage.slot.not.found"),
    USER_NOT_AUTHORIZED_TO_UPLOAD("user.not.authorized.to.upload");

    /**
     * Dotted key exposed through the Lombok getter, derived from the constant's name.
     */
    String errorCode;

    FileContentChunkUploadError(String errorCode) {
        this.errorCode = errorCode;
    }
}

package com.dravanix.dataroom.domain.filecontent.model;

import lombok.Getter;

/**
 * Reasons why uploading the whole content of a file failed. The error code is what the uploading
 * client receives.
 */
@Getter
public enum FileContentUploadError {

    ALLOCATED_FILE_CONTENT_NOT_FOUND("allocated.file.content.not.found"),
    CALLING_WRONG_ENDPOINT_AS_FILE_IS_CHUNKED("calling.wrong.endpoint.as.file.is.chunked"),
    DATAROOM_COULD_NOT_BE_FOUND("dataroom.could.not.be.found"),
    FILE_CONTENT_COULD_NOT_BE_FINALIZED("file.content.could.not.be.finalized"),
    FILE_CONTENT_COULD_NOT_BE_WRITTEN("file.content.could.not.be.written"),
    FILE_CONTENT_NOT_UPLOADABLE("file.content.not.uploadable"),
    FILE_CONTENT_UPLOAD_COULD_NOT_BE_ABORTED("file.content.upload.could.not.be.aborted"),
    FILE_COULD_NOT_BE_FOUND("file.could.not.be.found"),
    FILE_TOO_BIG_FOR_UNCHUNKED_E2EE_UPLOAD("file.too.big.for.unchunked.e2ee.upload"),
    INVALID_FILE_ID("invalid.file.id"),
    NO_AUTHENTICATED_USER_FOUND("no.authenticated.user.found"),
    STORAGE_SLOT_NOT_FOUND("storage.slot.not.found"),
    USER_NOT_AUTHORIZED_TO_UPLOAD("user.not.authorized.to.upload");

    /**
     * Dotted key exposed through the Lombok getter, derived from the constant's name.
     */
    String errorCode;

    FileContentUploadError(String errorCode) {
        this.errorCode = errorCode;
    }
}

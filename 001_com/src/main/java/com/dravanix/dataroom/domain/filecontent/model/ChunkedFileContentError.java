package com.dravanix.dataroom.domain.filecontent.model;

import lombok.Getter;

/**
 * Reasons why an operation on the content of a chunked file as a whole failed.
 */
@Getter
public enum ChunkedFileContentError {

    COULD_NOT_DELETE("could.not.delete"),
    COULD_NOT_REGISTER("could.not.register"),
    COULD_NOT_RETRIEVE_FILE_SIZE("could.not.retrieve.file.size"),
    COULD_NOT_TRIGGER_CLEANUP("could.not.trigger.cleanup");

    /**
     * Dotted key exposed through the Lombok getter, derived from the constant's name.
     */
    String errorCode;

    ChunkedFileContentError(String errorCode) {
        this.errorCode = errorCode;
    }
}

package com.dravanix.dataroom.domain.filecontent.application;

import com.dravanix.dataroom.domain.filecontent.model.FileContentUploadError;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;

/**
 * Runtime exception to communicate an error which occured during the upload of the content of the file.
 */
@Value
@Getter(AccessLevel.PUBLIC)
public class FileContentUploadException extends RuntimeException {

    @NonNull
    FileContentUploadError error;


    public FileContentUploadException(final FileContentUploadError error) {
        // The message is empty; the meaning is carried by the error code, so handlers should read
        // getError() rather than getMessage().
        super("");
        this.error = error;
    }


    public FileContentUploadException(final FileContentUploadError error, final Throwable cause) {
        super("", cause);
        this.error = error;
    }

}

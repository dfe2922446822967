/*
 * Unchecked exception that carries a FileContentChunkUploadError out of chunk upload preparation
 * and out of the chunk upload callback.
 */
package com.dravanix.dataroom.domain.filecontent.application;

import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkUploadError;

import lombok.NonNull;
import lombok.Value;

@Value
public class FileContentChunkUploadException extends RuntimeException {

  @NonNull FileContentChunkUploadError error;

  public FileContentChunkUploadException(FileContentChunkUploadError error) {
    // The message stays empty; callers read the failure from getError() instead.
    super("");
    this.error = error;
  }

  public FileContentChunkUploadException(FileContentChunkUploadError error, Throwable cause) {
    super("", cause);
    this.error = error;
  }
}

/*
 * Failure reasons for deleting file content, each carrying a dotted error code exposed through a
 * getter.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import lombok.Getter;

public enum FileContentDeleteError {

  FILE_CONTENT_NOT_FOUND("file.content.not.found"),
  COULD_NOT_DELETE("could.not.delete");

  @Getter
  String errorCode;

  FileContentDeleteError(String errorCode) {
    this.errorCode = errorCode;
  }
}

/*
 * Failure reasons for downloading file content: missing content, content not yet downloadable, a
 * failed download, and a downloader without access. Each has a dotted error code.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import lombok.Getter;

public enum FileContentDownloadError {

  FILE_CONTENT_NOT_FOUND("file.content.not.found"),
  FILE_CONTENT_NOT_DOWNLOADABLE_YET("file.content.not.downloadable.yet"),
  COULD_NOT_DOWNLOAD_FILE_CONTENT("could.not.download.file.content"),
  FILE_CONTENT_NOT_ACCESSIBLE_FOR_DOWNLOADER("file.content.not.accessible.for.downloader");

  @Getter
  String errorCode;

  FileContentDownloadError(String errorCode) {
    this.errorCode = errorCode;
  }
}

/*
 * Lists the ways a chunk download can fail, each paired with a dotted error-code string exposed
 * through the Lombok-generated getErrorCode getter.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import lombok.Getter;

@Getter
public enum FileContentChunkDownloadError {

    FILE_CONTENT_FOR_CHUNK_NOT_FOUND("file.content.for.chunk.not.found"),
    FILE_CONTENT_FOR_CHUNK_NOT_DOWNLOADABLE_YET("file.content.for.chunk.not.downloadable.yet"),
    COULD_NOT_DOWNLOAD_FILE_CONTENT_CHUNK("could.not.download.file.content.chunk"),
    FILE_CONTENT_NOT_ACCESSIBLE_FOR_DOWNLOADER("file.content.not.accessible.for.downloader");

    String errorCode;

    FileContentChunkDownloadError(String errorCode) {
        this.errorCode = errorCode;
    }
}

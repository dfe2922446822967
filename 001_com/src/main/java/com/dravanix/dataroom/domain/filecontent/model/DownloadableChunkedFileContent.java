/*
 * Immutable value for a chunked file's downloadable content, carrying only the file id. The
 * private constructor leaves from() as the only factory.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Value
public class DownloadableChunkedFileContent implements ChunkedFileContent {

  public static DownloadableChunkedFileContent from(FileId forFile) {
    return new DownloadableChunkedFileContent(forFile);
  }

  @NonNull FileId fileIdUsedForName;
}

/*
 * Immutable value for chunked file content that still has to be registered: the file id used to
 * name the content, its size and the sharing user, all non-null. Only from() can build one,
 * because the constructor is private. request() makes a registration-requested event from whatever
 * arguments it is given, while registerChunkedFile() turns this instance's own fields into the
 * registered event.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class RegisterableChunkedFileContent implements ChunkedFileContent {

  @NonNull FileId fileIdUsedForName;

  @NonNull FileSize ofSize;

  @NonNull SecutransferUserId bySharer;

  public static RegisterableChunkedFileContent from(
    FileId fileIdUsedForName, FileSize fileSize, SecutransferUserId bySharer
  ) {
    return new RegisterableChunkedFileContent(fileIdUsedForName, fileSize, bySharer);
  }

  static ChunkedFileContentRegistrationRequested request(
    FileId forFile, FileSize ofSize, SecutransferUserId bySharer
  ) {
    return ChunkedFileContentRegistrationRequested.now(forFile, ofSize, bySharer);
  }

  ChunkedFileContentRegistered registerChunkedFile() {
    return ChunkedFileContentRegistered.now(fileIdUsedForName, ofSize, bySharer);
  }

}

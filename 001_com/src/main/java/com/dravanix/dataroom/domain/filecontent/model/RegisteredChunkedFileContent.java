/*
 * Immutable value for chunked file content after registration. It holds the same three non-null
 * fields as the registerable form, and the private constructor leaves the static from() as the
 * only way to create one.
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
public class RegisteredChunkedFileContent implements ChunkedFileContent {

  @NonNull FileId fileIdUsedForName;

  @NonNull FileSize ofSize;

  @NonNull SecutransferUserId bySharer;

  public static RegisteredChunkedFileContent from(
    FileId forFile, FileSize fileSize, SecutransferUserId bySharer
  ) {
    return new RegisteredChunkedFileContent(forFile, fileSize, bySharer);
  }

}

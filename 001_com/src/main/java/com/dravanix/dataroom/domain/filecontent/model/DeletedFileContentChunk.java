/*
 * Immutable record of a deleted content chunk: the file it belonged to, its size, its offset and
 * its storage slot. @Value makes every field private and final with getters, and @NonNull makes
 * construction reject null arguments.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Value
public class DeletedFileContentChunk implements FileContentChunk {

  /**
   * The constructor is private, so this is the only way to build one. The argument order matches
   * the field order that the generated constructor expects.
   */
  public static DeletedFileContentChunk from(FileId forFile,
                                             ChunkSize ofSize,
                                             ChunkOffset withOffset,
                                             FileContentStorageSlotId atStorageSlotId) {
    return new DeletedFileContentChunk(forFile, ofSize, withOffset, atStorageSlotId);
  }

  @NonNull FileId fileIdUsedForName;
  @NonNull ChunkSize ofSize;
  @NonNull ChunkOffset withOffset;
  @NonNull FileContentStorageSlotId atStorageSlotId;
}

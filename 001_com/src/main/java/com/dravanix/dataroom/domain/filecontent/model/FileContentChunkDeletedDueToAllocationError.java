/*
 * Immutable event recording that a file-content chunk was deleted because its allocation failed.
 * It carries the failed allocation event along with the chunk's size, offset and storage slot. The
 * private constructor means callers build it only through now(), which stamps the current time.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileContentChunkDeletedDueToAllocationError implements FileContentChunkEvent {

  @NonNull
  UUID eventId = UUID.randomUUID();

  @NonNull
  UniformPreciseTime when;

  @NonNull
  UUID fileIdUsedForName;

  @NonNull
  ChunkSize ofSize;

  @NonNull
  ChunkOffset withOffset;

  @NonNull
  FileContentStorageSlotId atStorageSlotId;

  @NonNull
  FileContentChunkAllocationFailed errorEvent;

  public static FileContentChunkDeletedDueToAllocationError now(
    FileId forFile,
    ChunkSize ofSize,
    ChunkOffset withOffset,
    FileContentStorageSlotId atStorageSlotId,
    FileContentChunkAllocationFailed errorEvent
  ) {
    return new FileContentChunkDeletedDueToAllocationError(
      UniformPreciseTime.now(),
      forFile.getId(),
      ofSize,
      withOffset,
      atStorageSlotId,
      errorEvent
    );
  }

}

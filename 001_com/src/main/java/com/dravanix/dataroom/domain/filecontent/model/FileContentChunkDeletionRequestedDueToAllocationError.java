/*
 * Immutable event recording that deletion of a chunk has been requested, not yet performed,
 * because its allocation failed. It holds the failed allocation event and the chunk's size, offset
 * and storage slot. Creation goes only through now(), which takes the current time and the file's
 * UUID.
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
public class FileContentChunkDeletionRequestedDueToAllocationError implements FileContentChunkEvent {

  /**
   * Not a constructor parameter, since it is initialized inline, so every request event receives a
   * distinct random id.
   */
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

  public static FileContentChunkDeletionRequestedDueToAllocationError now(
    FileId forFile,
    ChunkSize ofSize,
    ChunkOffset withOffset,
    FileContentStorageSlotId atStorageSlotId,
    FileContentChunkAllocationFailed errorEvent
  ) {
    // Any null argument here throws from the @NonNull checks that Lombok generates for the
    // constructor.
    return new FileContentChunkDeletionRequestedDueToAllocationError(
      UniformPreciseTime.now(),
      forFile.getId(),
      ofSize,
      withOffset,
      atStorageSlotId,
      errorEvent
    );
  }

}

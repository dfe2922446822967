/*
 * Immutable event recording that a file-content chunk was deleted after its upload failed. It
 * keeps the failed upload event together with the chunk's size, offset and storage slot. Instances
 * come only from now(), which stamps the current time and copies the file's UUID out of the
 * FileId.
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
public class FileContentChunkDeletedDueToUploadError implements FileContentChunkEvent {

  /**
   * Excluded from the Lombok constructor because it is pre-initialized, so each event gets its own
   * random id, and that id takes part in equals and hashCode.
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
  FileContentChunkUploadFailed errorEvent;

  /**
   * The only way to create the event. It has the same argument order as the allocation-error
   * variant, but the cause is an upload failure.
   */
  public static FileContentChunkDeletedDueToUploadError now(
    FileId forFile,
    ChunkSize ofSize,
    ChunkOffset withOffset,
    FileContentStorageSlotId atStorageSlotId,
    FileContentChunkUploadFailed errorEvent
  ) {
    return new FileContentChunkDeletedDueToUploadError(
      UniformPreciseTime.now(),
      forFile.getId(),
      ofSize,
      withOffset,
      atStorageSlotId,
      errorEvent
    );
  }

}

/*
 * Event recording that one chunk of a file's content finished uploading into a storage slot. now
 * stamps the current time and unwraps the file id to its UUID. The private constructor gives each
 * event a new random eventId, so Lombok's generated equals never treats two separately created
 * events as equal, and null arguments are rejected at construction.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

@Value
public class FileContentChunkUploaded implements FileContentChunkEvent {

  public static FileContentChunkUploaded now(
      final FileId forFile,
      final ChunkSize ofSize,
      final ChunkOffset withOffset,
      final FileContentStorageSlotId atStorageSlotId) {

    return new FileContentChunkUploaded(
        UniformPreciseTime.now(), forFile.getId(), ofSize, withOffset, atStorageSlotId);
  }

  @NonNull UUID eventId;
  @NonNull UniformPreciseTime when;
  /**
   * Unlike the upload-started event, no sharer is recorded here.
   */
  @NonNull UUID fileIdUsedForName;
  @NonNull ChunkSize ofSize;
  @NonNull ChunkOffset withOffset;
  @NonNull FileContentStorageSlotId atStorageSlotId;

  private FileContentChunkUploaded(
      @NonNull final UniformPreciseTime when,
      @NonNull final UUID fileIdUsedForName,
      @NonNull final ChunkSize ofSize,
      @NonNull final ChunkOffset withOffset,
      @NonNull final FileContentStorageSlotId atStorageSlotId) {

    this.eventId = UUID.randomUUID();
    this.when = when;
    this.fileIdUsedForName = fileIdUsedForName;
    this.ofSize = ofSize;
    this.withOffset = withOffset;
    this.atStorageSlotId = atStorageSlotId;
  }
}

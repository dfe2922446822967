/*
 * Event recording that a sharer began uploading one chunk of a file's content into a storage slot.
 * The static factory now stamps the current time and stores the raw UUIDs of the sharer and file
 * identifiers. The private constructor assigns a fresh random event id, so each instance is
 * distinct even when all other fields match. Lombok's @Value gives final fields with getters, and
 * the @NonNull parameters are checked at construction, so a null argument throws.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

@Value
public class FileContentChunkUploadStarted implements FileContentChunkEvent {

  public static FileContentChunkUploadStarted now(
      final SecutransferUserId bySharer,
      final FileId forFile,
      final ChunkSize ofSize,
      final ChunkOffset withOffset,
      final FileContentStorageSlotId atStorageSlotId) {

    return new FileContentChunkUploadStarted(
        UniformPreciseTime.now(), bySharer.getId(), forFile.getId(), ofSize, withOffset, atStorageSlotId);
  }

  @NonNull UUID eventId;
  @NonNull UniformPreciseTime when;
  /**
   * Holds the sharer's UUID rather than the SecutransferUserId wrapper.
   */
  @NonNull UUID bySharer;
  @NonNull UUID fileIdUsedForName;
  @NonNull ChunkSize ofSize;
  @NonNull ChunkOffset withOffset;
  @NonNull FileContentStorageSlotId atStorageSlotId;

  private FileContentChunkUploadStarted(
      @NonNull final UniformPreciseTime when,
      @NonNull final UUID bySharer,
      @NonNull final UUID fileIdUsedForName,
      @NonNull final ChunkSize ofSize,
      @NonNull final ChunkOffset withOffset,
      @NonNull final FileContentStorageSlotId atStorageSlotId) {

    this.eventId = UUID.randomUUID();
    this.when = when;
    this.bySharer = bySharer;
    this.fileIdUsedForName = fileIdUsedForName;
    this.ofSize = ofSize;
    this.withOffset = withOffset;
    this.atStorageSlotId = atStorageSlotId;
  }
}

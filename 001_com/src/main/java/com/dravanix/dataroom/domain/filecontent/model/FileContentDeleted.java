/*
 * Event recording that a file's content was deleted from a storage slot. now unwraps the slot and
 * file identifiers to their UUIDs and stamps the current time. The constructor assigns a random
 * eventId so each event is unique, and null arguments are rejected at construction.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

@Value
public class FileContentDeleted implements FileContentEvent {

  public static FileContentDeleted now(
      final FileContentStorageSlotId atStorageSlotId, final FileId forFile) {
    return new FileContentDeleted(UniformPreciseTime.now(), atStorageSlotId.getId(), forFile.getId());
  }

  @NonNull UUID eventId;
  @NonNull UniformPreciseTime when;
  @NonNull UUID atStorageSlotId;
  @NonNull UUID fileIdUsedForName;

  private FileContentDeleted(
      @NonNull final UniformPreciseTime when,
      @NonNull final UUID atStorageSlotId,
      @NonNull final UUID fileIdUsedForName) {

    this.eventId = UUID.randomUUID();
    this.when = when;
    this.atStorageSlotId = atStorageSlotId;
    this.fileIdUsedForName = fileIdUsedForName;
  }
}

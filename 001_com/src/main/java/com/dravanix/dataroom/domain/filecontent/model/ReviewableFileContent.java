/*
 * Immutable value for file content stored in a storage slot and waiting for review, with slot,
 * file id and size all non-null. reviewFileContent hands the file id to the given review manager
 * and returns its verdict unchanged. The verdict is what ReviewFileService maps to a file event.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.server.manager.review.IReviewManager;

import java.io.IOException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ReviewableFileContent implements FileContent {

  @NonNull FileContentStorageSlotId atStorageSlot;

  @NonNull FileId fileIdUsedForName;

  @NonNull FileSize ofSize;

  public static ReviewableFileContent from(
    FileContentStorageSlotId atStorageSlot, FileId forFile, FileSize ofSize
  ) {
    return new ReviewableFileContent(atStorageSlot, forFile, ofSize);
  }

  /**
   * Only the file id is passed on, not the storage slot, so the manager has to locate the content
   * from that id.
   */
  public IReviewManager.FileReviewResult reviewFileContent(IReviewManager reviewManager) throws IOException {
    return reviewManager.reviewFile(fileIdUsedForName);
  }

}

/*
 * Declares the integer codes stored as a share's review result and the per-file review outcomes,
 * each outcome carrying message keys for a title and a description.
 */
package com.dravanix.server.manager.review;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.service.IReviewService;

import java.io.IOException;

import lombok.Getter;

public interface IReviewManager extends IReviewService {

  /**
   * -1 makes ReviewManager.reviewShare return without touching the share; 0 is the only passing
   * code, and every positive code blocks the share.
   */
  int NOT_YET_REVIEWED = -1;

  int NOT_BLOCKED = 0;

  int BLOCKED_BY_VIRUS_SCANNER = 1;

  int BLOCKED_BY_MIME_TYPE_CHECK = 2;

  int BLOCKED_REVIEWER_FAILED_TO_CHECK = 99;

  int BLOCKED_OTHER = 100;

  @Getter
  enum FileReviewResult {
    NOT_YET_REVIEWED("", ""),
    PROVIDERS_ARE_NOT_ACTIVATED("", ""),
    REVIEW_SUCCESSFUL("", ""),
    VIRUS_DETECTED("file.reviewing.blocked.virus", "file.reviewing.blocked.virus.description"),
    MIME_TYPE_NOT_ALLOWED("file.reviewing.blocked.mime.type", "file.reviewing.blocked.mime.type.description"),
    REVIEW_SKIPPED_MAX_FILE_SIZE_EXCEEDED("", ""),
    ERROR_DURING_REVIEW_FILE_WILL_BE_DELETED("file.reviewing.blocked.failed.to.check", "file.reviewing.blocked.virus.description"),
    ERROR_DURING_REVIEW_FILE_WILL_BE_ACCEPTED("", "");

    FileReviewResult(final String titleString, final String descriptionString) {

      this.messageKeyForTitle = titleString;
      this.messageKeyForDescription = descriptionString;
    }

    private String messageKeyForTitle;
    private String messageKeyForDescription;
  }

  FileReviewResult reviewFile(final FileId fileId) throws IOException;

}

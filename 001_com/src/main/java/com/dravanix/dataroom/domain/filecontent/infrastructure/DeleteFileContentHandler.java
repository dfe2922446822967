/*
 * Deletes stored file content on three events: a deleted file whose content is not chunked, a
 * review that detected a virus, and a review that failed to be deleted. For FileDeleted, chunked
 * content is left to ChunkedFileContentHandler. That handler makes the same chunk check with the
 * opposite outcome.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.dataroom.domain.file.model.FileDeleted;
import com.dravanix.dataroom.domain.file.model.FileReviewFailedToBeDeleted;
import com.dravanix.dataroom.domain.file.model.FileReviewVirusDetected;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContents;
import com.dravanix.dataroom.domain.filecontent.model.DeleteFileContentService;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkInformation;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;

@AllArgsConstructor
public class DeleteFileContentHandler {

  private final DeleteFileContentService deleteFileContentService;
  private final ChunkedFileContents chunkedFileContents;

  @EventListener(FileDeleted.class)
  public void deleteFileContent(FileDeleted fileDeleted) {
    final FileContentChunkInformation chunkInformation =
        this.chunkedFileContents.determineChunkInformationForFile(fileDeleted.fileId());
    // Only non-chunked content is deleted here, the mirror image of the chunked branch in
    // ChunkedFileContentHandler.
    if (!chunkInformation.getIsChunked()) {
      this.deleteFileContentService.deletedFileContent(fileDeleted.fileId());
    }
  }

  /**
   * No chunk check is made on this path, so the service is called for every virus detection
   * regardless of how the content was stored.
   */
  @EventListener(FileReviewVirusDetected.class)
  public void deleteFileContent(FileReviewVirusDetected fileReviewVirusDetected) {
    this.deleteFileContentService.deletedFileContent(fileReviewVirusDetected.fileId());
  }

  @EventListener(FileReviewFailedToBeDeleted.class)
  public void deleteFileContent(FileReviewFailedToBeDeleted fileReviewFailedToBeDeleted) {
    this.deleteFileContentService.deletedFileContent(fileReviewFailedToBeDeleted.fileId());
  }
}

/*
 * Receives chunk-level and file events and hands each to a domain service. Finalized or downloaded
 * chunks trigger checks on whether the whole file is done. Allocation and upload failures start
 * clean-up, and deleted-chunk events let the file node be cleaned once all chunks are gone. A
 * deleted file has its chunked content removed. Only the clean-up triggers and the content
 * deletion have their results checked, turning failures into IllegalStateException; the other
 * service calls' results are not read.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.dataroom.domain.file.model.FileDeleted;
import com.dravanix.dataroom.domain.filecontent.model.CheckForChunkedFileContentDownloadedService;
import com.dravanix.dataroom.domain.filecontent.model.CheckForChunkedFileContentFinalizationService;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentError;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContents;
import com.dravanix.dataroom.domain.filecontent.model.CleanUpChunkedFileContentService;
import com.dravanix.dataroom.domain.filecontent.model.DeleteChunkedFileContentService;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkAllocationFailed;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkDeletedDueToAllocationError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkDeletedDueToUploadError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkDownloaded;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkFinalized;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkInformation;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkUploadFailed;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;

/**
 * Each public method is a Spring listener bound to one event class. The two
 * cleanUpFileNodeIfAllChunksAreDeleted overloads differ only in the error cause of the event.
 */
@AllArgsConstructor
public class ChunkedFileContentHandler {

  private final CheckForChunkedFileContentFinalizationService
      checkForChunkedFileContentFinalizationService;
  private final CleanUpChunkedFileContentService cleanUpChunkedFileContentService;
  private final CheckForChunkedFileContentDownloadedService
      checkForChunkedFileContentDownloadedService;
  private final ChunkedFileContents chunkedFileContents;
  private final DeleteChunkedFileContentService deleteChunkedFileContentService;

  /**
   * Runs for each finalized chunk; the service decides whether the whole file can now be
   * finalized.
   */
  @EventListener(FileContentChunkFinalized.class)
  public void finalizeCompleteFileIfAllChunksAreFinalized(
      FileContentChunkFinalized fileContentChunkFinalized) {
    this.checkForChunkedFileContentFinalizationService.checkForChunkedFileContentFinalization(
        fileContentChunkFinalized);
  }

  @EventListener(FileContentChunkAllocationFailed.class)
  public void cleanUpWhenChunkAllocationFailed(
      FileContentChunkAllocationFailed fileContentChunkAllocationFailed) {
    // The success value is never read; only the failure side of the Either matters.
    final Either<ChunkedFileContentError, ?> result =
        cleanUpChunkedFileContentService
            .triggerChunkedFileContentCleanUpAfterAllocationFailed(fileContentChunkAllocationFailed);
    // A failure becomes an IllegalStateException carrying the file id and the error code, so it is
    // not silently dropped.
    if (Result.hasFailed(result)) {
      throw new IllegalStateException(
          "Could not trigger file content clean up for file with id %s, encountered error %s!"
              .formatted(
                  fileContentChunkAllocationFailed.forFileId(),
                  Result.getFailure(result).getErrorCode()));
    }
  }

  @EventListener(FileContentChunkUploadFailed.class)
  public void cleanUpWhenChunkUploadFailed(
      FileContentChunkUploadFailed fileContentChunkUploadFailed) {
    // Same flow as the allocation case, but for upload failures and through the upload variant of
    // the clean-up service.
    final Either<ChunkedFileContentError, ?> result =
        cleanUpChunkedFileContentService
            .triggerChunkedFileContentCleanUpAfterUploadFailed(fileContentChunkUploadFailed);
    if (Result.hasFailed(result)) {
      throw new IllegalStateException(
          "Could not trigger file content clean up for file with id %s, encountered error %s!"
              .formatted(
                  fileContentChunkUploadFailed.forFileId(), Result.getFailure(result).getErrorCode()));
    }
  }

  /**
   * Runs once per chunk deleted after an allocation error; the service removes the file node only
   * when no chunk is left.
   */
  @EventListener(FileContentChunkDeletedDueToAllocationError.class)
  public void cleanUpFileNodeIfAllChunksAreDeleted(
      FileContentChunkDeletedDueToAllocationError fileContentChunkDeletedDueToAllocationError) {
    this.cleanUpChunkedFileContentService.cleanUpFileNodeIfAllChunksAreDeleted(
        fileContentChunkDeletedDueToAllocationError);
  }

  @EventListener(FileContentChunkDeletedDueToUploadError.class)
  public void cleanUpFileNodeIfAllChunksAreDeleted(
      FileContentChunkDeletedDueToUploadError fileContentChunkDeletedDueToUploadError) {
    this.cleanUpChunkedFileContentService.cleanUpFileNodeIfAllChunksAreDeleted(
        fileContentChunkDeletedDueToUploadError);
  }

  /**
   * Runs per downloaded chunk, so the service can tell when the whole file has been downloaded.
   */
  @EventListener(FileContentChunkDownloaded.class)
  public void checkIfAllChunksHaveBeenDownloaded(
      FileContentChunkDownloaded fileContentChunkDownloaded) {
    this.checkForChunkedFileContentDownloadedService.checkForChunkedFileContentDownloaded(
        fileContentChunkDownloaded);
  }

  /**
   * Shares FileDeleted with DeleteFileContentHandler. Both read the same chunk flag with opposite
   * tests, so only one of them deletes content for a given file.
   */
  @EventListener(FileDeleted.class)
  public void deleteFileContent(FileDeleted fileDeleted) {
    final FileContentChunkInformation chunkInformation =
        this.chunkedFileContents.determineChunkInformationForFile(fileDeleted.fileId());
    if (chunkInformation.getIsChunked()) {
      // An empty Optional means success. A present error aborts with an IllegalStateException that
      // prints the error object itself, not an error code.
      final Optional<ChunkedFileContentError> result =
          this.deleteChunkedFileContentService.deleteChunkedFileContent(fileDeleted.fileId());
      if (result.isPresent()) {
        throw new IllegalStateException(
            "Could not delete ChunkedFileContent for file id %s, encountered error %s"
                .formatted(fileDeleted.getFileId(), result.get()));
      }
    }
  }
}

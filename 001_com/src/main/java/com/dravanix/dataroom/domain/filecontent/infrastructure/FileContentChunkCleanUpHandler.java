/*
 * Deletes the stored chunks of a file once clean-up is requested, with one listener and one
 * service per cause: allocation error or upload error. The repository's trigger publishes both
 * request events after marking the content cleanable. Each service returns an empty Optional on
 * success. A FileContentChunkDeletionError is rethrown as an IllegalStateException carrying the
 * file id and error code.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentCleanUpRequestedDueToAllocationError;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentCleanUpRequestedDueToUploadError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkAllocationCleanUpService;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkDeletionError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkUploadCleanUpService;

import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;

@AllArgsConstructor
public class FileContentChunkCleanUpHandler {

  /**
   * Handles only clean-ups caused by failed chunk allocation.
   */
  private final FileContentChunkAllocationCleanUpService fileContentChunkAllocationCleanUpService;
  /**
   * Handles only clean-ups caused by failed chunk uploads.
   */
  private final FileContentChunkUploadCleanUpService fileContentChunkUploadCleanUpService;

  @EventListener(ChunkedFileContentCleanUpRequestedDueToAllocationError.class)
  public void cleanUpFileContentChunks(
      ChunkedFileContentCleanUpRequestedDueToAllocationError chunkedFileContentCleanUpRequest) {
    // The overload is chosen by the event class, which decides which of the two services deletes
    // the chunks.
    final Optional<FileContentChunkDeletionError> result =
        this.fileContentChunkAllocationCleanUpService.cleanUpFileContentChunks(
            chunkedFileContentCleanUpRequest);
    if (result.isPresent()) {
      throw new IllegalStateException(
          "Could not allocate file content chunks for file with id %s, encountered error %s!"
              .formatted(
                  chunkedFileContentCleanUpRequest.forFileId(), result.get().getErrorCode()));
    }
  }

  /**
   * Same flow as the allocation overload, but routed to the upload clean-up service.
   */
  @EventListener(ChunkedFileContentCleanUpRequestedDueToUploadError.class)
  public void cleanUpFileContentChunks(
      ChunkedFileContentCleanUpRequestedDueToUploadError chunkedFileContentCleanUpRequest) {
    final Optional<FileContentChunkDeletionError> result =
        this.fileContentChunkUploadCleanUpService.cleanUpFileContentChunks(
            chunkedFileContentCleanUpRequest);
    // Any deletion error stops processing with an exception naming the file and error code.
    if (result.isPresent()) {
      throw new IllegalStateException(
          "Could not upload file content chunks for file with id %s, encountered error %s!"
              .formatted(
                  chunkedFileContentCleanUpRequest.forFileId(), result.get().getErrorCode()));
    }
  }
}

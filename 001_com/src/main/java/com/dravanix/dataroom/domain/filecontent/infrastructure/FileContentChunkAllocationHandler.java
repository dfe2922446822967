/*
 * Allocates the chunks of a file as soon as its chunked content is registered.
 * ChunkedFileContentDatabaseRepository.trigger publishes that event after saving the file node.
 * The service returns an empty Optional on success and an allocation error otherwise.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentRegistered;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkAllocationError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkAllocationService;

import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;

@AllArgsConstructor
public class FileContentChunkAllocationHandler {

  private final FileContentChunkAllocationService fileContentChunkAllocationService;

  @EventListener(ChunkedFileContentRegistered.class)
  public void registerFileContentChunks(ChunkedFileContentRegistered chunkedFileContentRegistered) {
    final Optional<FileContentChunkAllocationError> result =
        fileContentChunkAllocationService
            .allocateFileContentChunks(chunkedFileContentRegistered);
    // A present error is rethrown as an IllegalStateException with the file id and error code, so
    // a failed allocation is not silently ignored.
    if (result.isPresent()) {
      throw new IllegalStateException(
          "Could not allocate file content chunks for file with id %s, encountered error %s!"
              .formatted(
                  chunkedFileContentRegistered.forFileId(), result.get().getErrorCode()));
    }
  }
}

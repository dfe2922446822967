/*
 * Deletes the stored chunks of a file whose chunked upload failed. cleanUpFileContentChunks
 * derives each chunk's offset from the file size and hands it to cleanUpFileContentChunk. That
 * method looks up the chunk, triggers a deletion request on it, deletes it from storage through
 * the storage manager, then triggers the resulting event and checks that the chunk ended in the
 * deleted state. The first error stops the walk, so chunks at lower offsets stay deleted while
 * later ones are left untouched.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import static com.dravanix.domain.commons.model.ChunkSize.calculateChunkSizesForFileSize;
import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.getSuccess;
import static com.dravanix.domain.commons.model.Result.hasFailed;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.server.manager.storage.IStorageManager;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FileContentChunkUploadCleanUpService {
  private final FileContentChunks fileContentChunks;
  private final IStorageManager storageManager;

  /**
   * Returns empty in two cases: no chunk exists at this offset, which counts as nothing to clean,
   * or deletion ends in DeletedFileContentChunk. Any other outcome yields an error.
   */
  private Optional<FileContentChunkDeletionError> cleanUpFileContentChunk(
      FileId fileIdUsedForName,
      ChunkOffset withOffset,
      FileContentChunkUploadFailed uploadFailedEvent) {

    Optional<FileContentChunk> optionalFileContentChunk =
        fileContentChunks.findFileContentChunkForFile(fileIdUsedForName, withOffset);
    if (optionalFileContentChunk.isEmpty()) {
      return Optional.empty();
    }
    FileContentChunk fileContentChunk = optionalFileContentChunk.get();
    FileContentChunkDeletionRequestedDueToUploadError requestedEvent =
        DeletableFileContentChunkDueToUploadError.request(
            fileContentChunk.getFileIdUsedForName(),
            fileContentChunk.getOfSize(),
            fileContentChunk.getWithOffset(),
            fileContentChunk.getAtStorageSlotId(),
            uploadFailedEvent
        );

    FileContentChunk chunkOpEvent = fileContentChunks.trigger(requestedEvent);
    // Triggering the request must move the chunk into the deletable state, since only that state
    // offers deleteChunk; any other result is reported as COULD_NOT_DELETE.
    if (!(chunkOpEvent instanceof DeletableFileContentChunkDueToUploadError deletableChunk)) {
      return Optional.of(FileContentChunkDeletionError.COULD_NOT_DELETE);
    }

    Either<FileContentChunkDeletionError, ? extends FileContentChunkEvent> deletedEvent =
        deletableChunk.deleteChunk(storageManager);
    if (hasFailed(deletedEvent)) {
      return Optional.of(getFailure(deletedEvent));
    }

    // The deletion event is applied only after the storage deletion has succeeded.
    FileContentChunk outcome = fileContentChunks.trigger(getSuccess(deletedEvent));
    if (outcome instanceof DeletedFileContentChunk) {
      return Optional.empty();
    }
    return Optional.of(FileContentChunkDeletionError.COULD_NOT_DELETE);
  }

  public Optional<FileContentChunkDeletionError> cleanUpFileContentChunks(
      ChunkedFileContentCleanUpRequestedDueToUploadError uploadFailed) {

    List<ChunkSize> chunkSizes = calculateChunkSizesForFileSize(uploadFailed.getFileSize());
    // Offsets accumulate the preceding chunk sizes, so for sizes of 5 and 3 bytes the chunks are
    // looked up at offsets 0 and 5.
    long offset = 0;
    for (ChunkSize chunkSize : chunkSizes) {
      Either<?, ChunkOffset> fileOffsetOutcome = ChunkOffset.from(offset);
      if (hasFailed(fileOffsetOutcome)) {
        return Optional.of(FileContentChunkDeletionError.INVALID_CHUNK_OFFSET);
      }

      Optional<FileContentChunkDeletionError> deletionFailedError = cleanUpFileContentChunk(
          uploadFailed.forFileId(),
          getSuccess(fileOffsetOutcome),
          uploadFailed.getErrorEvent()
      );
      if (deletionFailedError.isPresent()) {
        return deletionFailedError;
      }
      offset += chunkSize.getSizeInByte();
    }
    return Optional.empty();
  }
}

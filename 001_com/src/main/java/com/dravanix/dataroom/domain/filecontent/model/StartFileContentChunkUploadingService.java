/*
 * Starts the upload of one chunk of a file's content. It finds the chunk at the given offset and
 * asks an allocated chunk to begin uploading for the sharer. The resulting event is triggered on
 * the chunk store, and the state that comes back is returned if it is uploadable.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class StartFileContentChunkUploadingService {

  private final FileContentChunks fileContentChunks;

  public Either<FileContentChunkUploadError, UploadableFileContentChunk> startChunkUploading(
    FileId fileId, ChunkOffset chunkOffset, SecutransferUserId bySharer
  ) {
    final Optional<FileContentChunk> possibleFileContentChunk =
      fileContentChunks.findFileContentChunkForFile(fileId, chunkOffset);

    // Only an allocated chunk can start uploading. A missing chunk or one in any other state falls
    // through to the generic failure at the end.
    if (possibleFileContentChunk.isPresent()
      && possibleFileContentChunk.get() instanceof AllocatedFileContentChunk) {
      AllocatedFileContentChunk allocatedFileContentChunk =
        (AllocatedFileContentChunk) possibleFileContentChunk.get();

      final Either<FileContentChunkUploadFailed, FileContentChunkUploadStarted> uploading = allocatedFileContentChunk
        .startUploading(bySharer);
      if (Result.hasFailed(uploading)) {
        FileContentChunkUploadFailed fileContentChunkUploadFailed = Result.getFailure(uploading);

        // The failure event is recorded before returning, so the chunk store sees the refused
        // attempt, and the caller gets only its error value.
        fileContentChunks.trigger(fileContentChunkUploadFailed);
        return Result.fail(fileContentChunkUploadFailed.getError());
      } else {
        FileContentChunkEvent fileContentChunkEvent = Result.getSuccess(uploading);
        var fileContentChunkState =
          fileContentChunks.trigger(fileContentChunkEvent);

        // Triggering the started event yields the chunk's new state. Any state other than
        // uploadable is reported with the same COULD_NOT_UPLOAD error as a missing chunk.
        return fileContentChunkState instanceof UploadableFileContentChunk
          ? Result.success((UploadableFileContentChunk)fileContentChunkState)
          : Result.fail(FileContentChunkUploadError.COULD_NOT_UPLOAD);
      }
    }

    return Result.fail(FileContentChunkUploadError.COULD_NOT_UPLOAD);
  }

}

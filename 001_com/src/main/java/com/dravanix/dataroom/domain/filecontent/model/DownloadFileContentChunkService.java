/*
 * Streams one chunk of a file to the caller's output stream and announces a successful download as
 * a domain event. The steps run in a fixed order. First the caller's access is checked, then the
 * chunk at the requested offset is resolved, then its bytes are written. Only after that is
 * FileContentChunkDownloaded triggered. Any failing step returns its error at once, and no later
 * step runs.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.io.OutputStream;
import java.util.Optional;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class DownloadFileContentChunkService {

  private final CheckChunkedFileDownloadableService checkChunkedFileDownloadableService;
  private final IStorageManager storageManager;
  private final FileContentChunks fileContentChunks;

  public Optional<FileContentChunkDownloadError> downloadFileContentChunk(File file,
                                                                          ChunkOffset chunkOffset,
                                                                          SecutransferUser downloader,
                                                                          OutputStream contentStream,
                                                                          boolean forPreview) {
    // Runs before the chunk lookup, so a refused caller gets the access error even when the offset
    // is also invalid. forPreview is passed on to the check unchanged.
    Optional<FileContentChunkDownloadError> isFileAccessible = checkChunkedFileDownloadableService
        .checkFileIsAccessibleBy(file, downloader.getId(), forPreview);

    if (OptionalError.hasFailed(isFileAccessible)) {
      return isFileAccessible;
    }

    // A Left holds the reason why the chunk at chunkOffset cannot be served. A Right holds the
    // chunk with its size, offset and storage slot.
    Either<FileContentChunkDownloadError, DownloadableFileContentChunk> downloadableChunkOrError
        = checkChunkedFileDownloadableService.getDownloadableFileContentChunk(file.id(), chunkOffset);

    if (Result.hasFailed(downloadableChunkOrError)) {
      return Result.getFailureAsOptional(downloadableChunkOrError);
    }

    DownloadableFileContentChunk downloadableFileContentChunk = Result.getSuccess(downloadableChunkOrError);

    Optional<FileContentChunkDownloadError> downloadResult =
        downloadableFileContentChunk.downloadFileContentChunk(storageManager, contentStream);
    // The event fires only when the bytes were written without error. Its size, offset and slot
    // come from the resolved chunk, not from the request.
    if (OptionalError.hasSucceeded(downloadResult)) {
      fileContentChunks.trigger(FileContentChunkDownloaded.now(file,
          downloader,
          downloadableFileContentChunk.getOfSize(),
          downloadableFileContentChunk.getWithOffset(),
          downloadableFileContentChunk.getAtStorageSlotId(),
          forPreview));
    }
    // Passes the download error through unchanged; otherwise returns the empty Optional that
    // stands for success.
    return OptionalError.hasFailed(downloadResult) ? downloadResult : OptionalError.success();
  }
}

/*
 * Writes a whole file's stored content to the caller's stream and then records the download.
 * Access is checked first. Next the file's content and storage slot are resolved, and then the
 * bytes are read from storage. On success, one of two events is raised, depending on forPreview.
 * The first failing step's error is returned unchanged, and no event is raised.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.io.OutputStream;
import java.util.Optional;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class DownloadFileContentService {

  private final CheckFileDownloadableService checkFileDownloadableService;
  private final IStorageManager storageManager;
  private final FileContents fileContents;

  public Optional<FileContentDownloadError> downloadFileContent(File file,
                                                                SecutransferUser downloader,
                                                                OutputStream contentStream,
                                                                boolean forPreview) {
    Optional<FileContentDownloadError> isFileAccessible = checkFileDownloadableService
        .checkFileIsAccessibleBy(file, downloader.getId(), forPreview);

    if (OptionalError.hasFailed(isFileAccessible)) {
      return isFileAccessible;
    }

    Either<FileContentDownloadError, DownloadableFileContent> downloadableContentOrError
        = checkFileDownloadableService.getDownloadableFileContent(file.id());

    if (Result.hasFailed(downloadableContentOrError)) {
      return Result.getFailureAsOptional(downloadableContentOrError);
    }

    Optional<FileContentDownloadError> downloadResult =
        Result.getSuccess(downloadableContentOrError).downloadFileContent(storageManager, contentStream);
    if (OptionalError.hasSucceeded(downloadResult)) {
      // Preview downloads raise FileContentDownloadedForPreview instead of FileContentDownloaded.
      // Both events carry the storage slot, the file and the downloader.
      if (forPreview) {
        fileContents.trigger(FileContentDownloadedForPreview.now(
            downloadableContentOrError.get().getAtStorageSlot(), file, downloader)
        );
      } else {
        fileContents.trigger(FileContentDownloaded.now(
            downloadableContentOrError.get().getAtStorageSlot(), file, downloader)
        );
      }
    }
    return OptionalError.hasFailed(downloadResult) ? downloadResult : OptionalError.success();
  }
}

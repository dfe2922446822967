/*
 * Starts uploading a whole file's content. It loads the file's content, asks an allocated content
 * to begin uploading for the uploader and triggers the resulting event. It returns the new state
 * when that state is uploadable.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class StartFileContentUploadingService {

  private final FileContents fileContents;

  public Either<FileContentUploadError, UploadableFileContent> startFileContentUploading(
    FileId fileId, SecutransferUserId uploader
  ) {
    final Optional<FileContent> possibleFileContent = fileContents.findForFile(fileId);

    // Only allocated content can start uploading. Absent content or content in another state ends
    // at ALLOCATED_FILE_CONTENT_NOT_FOUND below.
    if (possibleFileContent.isPresent() && possibleFileContent.get() instanceof AllocatedFileContent) {
      AllocatedFileContent allocatedFileContent = (AllocatedFileContent)possibleFileContent.get();

      final Either<FileContentUploadFailed, FileContentUploadStarted> uploading =
        allocatedFileContent.startUploading(uploader);
      if (Result.hasFailed(uploading)) {
        FileContentUploadFailed fileContentUploadFailed = Result.getFailure(uploading);

        // The failure event is recorded before its error is handed back to the caller.
        fileContents.trigger(fileContentUploadFailed);
        return Result.fail(fileContentUploadFailed.getError());
      } else {
        FileContentEvent fileContentEvent = Result.getSuccess(uploading);
        var fileContentState = fileContents.trigger(fileContentEvent);

        // Triggering the started event returns the content's new state. A state that is not
        // uploadable gives FILE_CONTENT_NOT_UPLOADABLE, which is a separate error from the
        // not-found case.
        return fileContentState instanceof UploadableFileContent
          ? Result.success((UploadableFileContent)fileContentState)
          : Result.fail(FileContentUploadError.FILE_CONTENT_NOT_UPLOADABLE);
      }
    }

    return Result.fail(FileContentUploadError.ALLOCATED_FILE_CONTENT_NOT_FOUND);
  }

}

/*
 * Uploads a whole file's content to its storage slot and finalizes it, passing each resulting
 * event to fileContents.trigger and checking the returned state by type. It follows the same order
 * as the chunk upload: write through a counting stream, compare the byte count with the announced
 * file size, record the uploaded state, commit in storage, record the finalized state. When a step
 * fails, the method triggers a failure event and returns an error without running the later steps.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import static com.dravanix.dataroom.domain.filecontent.model.FileContentUploadError.FILE_CONTENT_COULD_NOT_BE_FINALIZED;
import static com.dravanix.dataroom.domain.filecontent.model.FileContentUploadError.FILE_CONTENT_COULD_NOT_BE_WRITTEN;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.manager.storage.IStorageManager;

import io.vavr.control.Either;

import java.io.InputStream;

import lombok.AllArgsConstructor;

import org.apache.commons.io.input.CountingInputStream;

@AllArgsConstructor
public class UploadFileContentService {

    private final FileContents fileContents;
    private final IStorageManager storageManager;

    public Either<FileContentUploadError, DownloadableFileContent> uploadFileContent(UploadableFileContent uploadableFileContent, InputStream contentStream) {

        // Wrapping lets the size check below see how many bytes the storage write read, so a
        // stream that ends early or runs past the announced size yields a mismatch.
        var countingContentStream = new CountingInputStream(contentStream);

        var uploadedFileContentEventFuture = uploadableFileContent.uploadFileContent(storageManager, countingContentStream);
        if (Result.hasFailed(uploadedFileContentEventFuture)) {
            var failedUploadedFileContentEvent = Result.getFailure(uploadedFileContentEventFuture);
            fileContents.trigger(failedUploadedFileContentEvent);
            return Result.fail(failedUploadedFileContentEvent.getError());
        }

        // the number of bytes written must match the announced file size
        if (countingContentStream.getByteCount() != uploadableFileContent.getOfSize().getSizeInByte()) {
            var error = FILE_CONTENT_COULD_NOT_BE_WRITTEN;
            // This failure event carries only the slot and file id, not the size.
            fileContents.trigger(FileContentUploadFailed.now(error, uploadableFileContent.getAtStorageSlot(), uploadableFileContent.getFileIdUsedForName()));
            return Result.fail(error);
        }

        var uploadedUploadedFileContentEvent = Result.getSuccess(uploadedFileContentEventFuture);
        // Only an UploadedFileContent state can be finalized, so any other result from trigger is
        // treated as a write failure.
        if (!(fileContents.trigger(uploadedUploadedFileContentEvent) instanceof UploadedFileContent uploadedUploadedFileContent)) {
            var error = FILE_CONTENT_COULD_NOT_BE_WRITTEN;
            fileContents.trigger(FileContentUploadFailed.now(error, uploadableFileContent.getAtStorageSlot(), uploadableFileContent.getFileIdUsedForName()));
            return Result.fail(error);
        }

        var downloadableUploadedFileContentFuture = uploadedUploadedFileContent.finalizeFileContent(storageManager);
        if (Result.hasFailed(downloadableUploadedFileContentFuture)) {
            var failedDownloadableUploadedFileContentEvent = Result.getFailure(downloadableUploadedFileContentFuture);
            fileContents.trigger(failedDownloadableUploadedFileContentEvent);
            // Callers get the fixed finalize error for this step rather than the error carried by
            // the failure event.
            return Result.fail(FILE_CONTENT_COULD_NOT_BE_FINALIZED);
        }
        // Reaching this line means the finalize step succeeded, so its success value is taken
        // directly and applied.
        var downloadableUploadedFileContent = fileContents.trigger(downloadableUploadedFileContentFuture.get());
        if(!(downloadableUploadedFileContent instanceof DownloadableFileContent)) {
            var error = FILE_CONTENT_COULD_NOT_BE_FINALIZED;
            fileContents.trigger(FileContentUploadFailed.now(error, uploadableFileContent.getAtStorageSlot(), uploadableFileContent.getFileIdUsedForName()));
            return Result.fail(error);
        }
        // The cast cannot fail because the type was checked just above.
        return Result.success((DownloadableFileContent) downloadableUploadedFileContent);
    }
}

/*
 * Uploads one chunk of file content to its storage slot and then finalizes it, recording each
 * state change through fileContentChunks.trigger. The incoming stream is wrapped so the bytes read
 * by the storage write can be counted and checked against the chunk's announced size. The steps
 * run in a fixed order: write, size check, apply the uploaded event, finalize in storage, apply
 * the finalized event. When a step fails, the method triggers a failure event so the recorded
 * chunk state shows the failure, returns an error, and skips the remaining steps.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import static com.dravanix.dataroom.domain.filecontent.model.FileContentChunkUploadError.FILE_CONTENT_CHUNK_COULD_NOT_BE_FINALIZED;
import static com.dravanix.dataroom.domain.filecontent.model.FileContentChunkUploadError.FILE_CONTENT_CHUNK_COULD_NOT_BE_WRITTEN;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.manager.storage.IStorageManager;

import io.vavr.control.Either;

import java.io.InputStream;

import lombok.AllArgsConstructor;

import org.apache.commons.io.input.CountingInputStream;

@AllArgsConstructor
public class UploadFileContentChunkService {

    /**
     * Receives every event and returns the resulting chunk state, which the method then checks by
     * type.
     */
    private final FileContentChunks fileContentChunks;
    /**
     * Handed to the chunk objects for the write and finalize steps; the service itself never calls
     * it directly.
     */
    private final IStorageManager storageManager;

    public Either<FileContentChunkUploadError, DownloadableFileContentChunk> uploadFileContent(UploadableFileContentChunk uploadableFileContentChunk, InputStream contentStream) {

        // Counts only bytes actually read through it, so the check below measures what the storage
        // write consumed. For example, an announced size of 1024 with 1000 bytes read gives a
        // mismatch and a write error.
        var countingContentStream = new CountingInputStream(contentStream);

        var uploadedFileContentChunkEventFuture = uploadableFileContentChunk.uploadChunkForFileContent(storageManager, countingContentStream);
        // The chunk has already built the failure event on a failed write, so it is triggered as
        // is and its own error is returned.
        if (Result.hasFailed(uploadedFileContentChunkEventFuture)) {
            var failedUploadedFileContentChunkEvent = Result.getFailure(uploadedFileContentChunkEventFuture);
            fileContentChunks.trigger(failedUploadedFileContentChunkEvent);
            return Result.fail(failedUploadedFileContentChunkEvent.getError());
        }

        // the number of bytes written must match the announced chunk size
        if (countingContentStream.getByteCount() != uploadableFileContentChunk.getOfSize().getSizeInByte()) {
            // A size mismatch is reported as a write error even though storage accepted the bytes,
            // and the uploaded event is never triggered.
            var error = FILE_CONTENT_CHUNK_COULD_NOT_BE_WRITTEN;
            var failedUploadedFileContentChunkEvent = FileContentChunkUploadFailed.now(
                    error,
                    uploadableFileContentChunk.getFileIdUsedForName(),
                    uploadableFileContentChunk.getOfSize(),
                    uploadableFileContentChunk.getWithOffset(),
                    uploadableFileContentChunk.getAtStorageSlotId()
            );
            fileContentChunks.trigger(failedUploadedFileContentChunkEvent);

            return Result.fail(error);
        }

        var uploadedUploadedFileContentChunkEvent = Result.getSuccess(uploadedFileContentChunkEventFuture);
        // Processing continues only if trigger yields an UploadedFileContentChunk, because
        // finalizeChunk is available only on that state.
        if (!(fileContentChunks.trigger(uploadedUploadedFileContentChunkEvent) instanceof UploadedFileContentChunk uploadedUploadedFileContentChunk)) {
            var error = FILE_CONTENT_CHUNK_COULD_NOT_BE_WRITTEN;
            var failedUploadedFileContentChunkEvent = FileContentChunkUploadFailed.now(
                    error,
                    uploadableFileContentChunk.getFileIdUsedForName(),
                    uploadableFileContentChunk.getOfSize(),
                    uploadableFileContentChunk.getWithOffset(),
                    uploadableFileContentChunk.getAtStorageSlotId()
            );
            fileContentChunks.trigger(failedUploadedFileContentChunkEvent);

            return Result.fail(error);
        }

        var downloadableUploadedFileContentChunkEventFuture = uploadedUploadedFileContentChunk.finalizeChunk(storageManager);
        if (Result.hasFailed(downloadableUploadedFileContentChunkEventFuture)) {
            var failedDownloadableUploadedFileContentChunkEvent = Result.getFailure(downloadableUploadedFileContentChunkEventFuture);
            fileContentChunks.trigger(failedDownloadableUploadedFileContentChunkEvent);
            // The failure event's own error is not returned here; the fixed finalize error is
            // returned instead, unlike the write step above.
            return Result.fail(FILE_CONTENT_CHUNK_COULD_NOT_BE_FINALIZED);
        }
        var downloadableUploadedFileContentChunkEvent = Result.getSuccess(downloadableUploadedFileContentChunkEventFuture);
        // Only a DownloadableFileContentChunk state is returned as success. Any other state
        // returned by trigger is reported as a finalize failure.
        if (!(fileContentChunks.trigger(downloadableUploadedFileContentChunkEvent) instanceof DownloadableFileContentChunk downloadableUploadedFileContentChunk)) {
            var error = FILE_CONTENT_CHUNK_COULD_NOT_BE_FINALIZED;
            var failedDownloadableUploadedFileContentChunkEvent = FileContentChunkUploadFailed.now(
                    error,
                    uploadableFileContentChunk.getFileIdUsedForName(),
                    uploadableFileContentChunk.getOfSize(),
                    uploadableFileContentChunk.getWithOffset(),
                    uploadableFileContentChunk.getAtStorageSlotId()
            );
            fileContentChunks.trigger(failedDownloadableUploadedFileContentChunkEvent);

            return Result.fail(error);
        }

        // The returned chunk is the state produced by trigger, not one built in this method.
        return Result.success(downloadableUploadedFileContentChunk);
    }
}

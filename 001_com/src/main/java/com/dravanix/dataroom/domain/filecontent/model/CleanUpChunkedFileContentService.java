/*
 * The trigger methods take a failed-allocation or failed-upload event and resolve the file size
 * from the matching file node. They then fire a clean-up request through chunkedFileContents and
 * return it typed, or an error. The cleanUpFileNodeIfAllChunksAreDeleted overloads handle
 * chunk-deleted events: they ask CheckForChunkedFileContentDeletion whether all chunks are gone
 * and only then fire a cleaned-up event. All repository access goes through the injected
 * FileContentChunkRepository, and all events leave through chunkedFileContents.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import static com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentError.COULD_NOT_RETRIEVE_FILE_SIZE;
import static com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentError.COULD_NOT_TRIGGER_CLEANUP;

import com.dravanix.dataroom.domain.filecontent.infrastructure.FileContentChunkRepository;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.model.FileNode;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AllArgsConstructor;

/**
 * Triggers the clean up of chunked file content after a failed chunk allocation or upload.
 */
@AllArgsConstructor
public class CleanUpChunkedFileContentService {

    private final ChunkedFileContents  chunkedFileContents;
    private final FileNodes            fileNodes;
    private final FileContentChunkRepository fileContentChunkRepository;

    public boolean cleanUpFileNodeIfAllChunksAreDeleted(FileContentChunkDeletedDueToAllocationError fileContentChunkDeleted) {
        // Each deleted chunk rechecks the whole file. Only the call that finds every chunk gone
        // fires the cleaned-up event, which also carries the original error event.
        boolean isFileNodeCleanable = checkForAllChunksDeleted(fileContentChunkDeleted.forFileId());
        if ( isFileNodeCleanable) {
            chunkedFileContents.trigger(ChunkedFileContentCleanedUpAfterAllocationError.now(
                fileContentChunkDeleted.forFileId(), fileContentChunkDeleted.getErrorEvent()
            ));
        }
        return isFileNodeCleanable;
    }

    public boolean cleanUpFileNodeIfAllChunksAreDeleted(FileContentChunkDeletedDueToUploadError fileContentChunkDeleted) {
        // This is the upload-error twin of the allocation overload: same check, different
        // cleaned-up event type.
        boolean isFileNodeCleanable = checkForAllChunksDeleted(fileContentChunkDeleted.forFileId());
        if ( isFileNodeCleanable) {
            chunkedFileContents.trigger(ChunkedFileContentCleanedUpAfterUploadError.now(
                fileContentChunkDeleted.forFileId(), fileContentChunkDeleted.getErrorEvent()
            ));
        }
        return isFileNodeCleanable;
    }

    private boolean checkForAllChunksDeleted(FileId fileId) {
        CheckForChunkedFileContentDeletion checkForChunkedFileContentDeletion = CheckForChunkedFileContentDeletion.from(fileId);
        return checkForChunkedFileContentDeletion.checkForAllChunksDeleted(fileContentChunkRepository);
    }

    /**
     * The size comes from the file node's content length. A missing node and a length that
     * FileSize.from rejects both become COULD_NOT_RETRIEVE_FILE_SIZE, so callers cannot tell the
     * two cases apart.
     */
    private Either<ChunkedFileContentError, FileSize> getFileSize(FileId fileId) {
        Optional<FileNode> maybeRetrievedFileNode = fileNodes.retrieveCorrespondingFileNode(fileId);
        if (maybeRetrievedFileNode.isPresent()) {
            var maybeFileSize = FileSize.from(maybeRetrievedFileNode.get().getContentLength());
            if (Result.hasSucceeded(maybeFileSize)) {
                return Result.success(Result.getSuccess(maybeFileSize));
            }
        }
        return Result.fail(COULD_NOT_RETRIEVE_FILE_SIZE);
    }

    public Either<ChunkedFileContentError, CleanableChunkedFileContent> triggerChunkedFileContentCleanUpAfterAllocationFailed(FileContentChunkAllocationFailed fileContentChunkAllocationFailed)  {
        Either<ChunkedFileContentError, FileSize> maybeFileSize = getFileSize(fileContentChunkAllocationFailed.forFileId());
        // On a size lookup failure, the same error value is passed back and no event is triggered.
        if (Result.hasFailed(maybeFileSize)) {
            return Result.fail(Result.getFailure(maybeFileSize));
        }
        // The request carries the file id, the resolved size, the offset of the failed chunk and
        // the failure event itself.
        ChunkedFileContentCleanUpRequestedDueToAllocationError cleanUpRequested = CleanableChunkedFileContent.request(
            fileContentChunkAllocationFailed.forFileId(),
            Result.getSuccess(maybeFileSize),
            fileContentChunkAllocationFailed.getWithOffset(),
            fileContentChunkAllocationFailed
        );
        var maybeCleanUpRequestedChunkedFileContent = chunkedFileContents.trigger(cleanUpRequested);
        // The pattern match turns any trigger result that is not a CleanableChunkedFileContent,
        // including null, into COULD_NOT_TRIGGER_CLEANUP.
        if (!(maybeCleanUpRequestedChunkedFileContent instanceof CleanableChunkedFileContent cleanableChunkedFileContent)) {
            return Result.fail(COULD_NOT_TRIGGER_CLEANUP);
        }
        return Result.success(cleanableChunkedFileContent);
    }

    public Either<ChunkedFileContentError, CleanableChunkedFileContent> triggerChunkedFileContentCleanUpAfterUploadFailed(FileContentChunkUploadFailed fileContentChunkUploadFailed)  {
        // This mirrors the allocation path step for step, but builds an upload-error clean-up
        // request from the failed upload event.
        Either<ChunkedFileContentError, FileSize> maybeFileSize = getFileSize(fileContentChunkUploadFailed.forFileId());
        if (Result.hasFailed(maybeFileSize)) {
            return Result.fail(Result.getFailure(maybeFileSize));
        }
        ChunkedFileContentCleanUpRequestedDueToUploadError cleanUpRequested = CleanableChunkedFileContent.request(
            fileContentChunkUploadFailed.forFileId(),
            Result.getSuccess(maybeFileSize),
            fileContentChunkUploadFailed.getWithOffset(),
            fileContentChunkUploadFailed
        );
        var maybeCleanUpRequestedChunkedFileContent = chunkedFileContents.trigger(cleanUpRequested);
        // As in the allocation path, only a CleanableChunkedFileContent result counts as success;
        // anything else becomes COULD_NOT_TRIGGER_CLEANUP.
        if (!(maybeCleanUpRequestedChunkedFileContent instanceof CleanableChunkedFileContent cleanableChunkedFileContent)) {
            return Result.fail(COULD_NOT_TRIGGER_CLEANUP);
        }
        return Result.success(cleanableChunkedFileContent);
    }

}

/*
 * Decides whether one chunk of a file, addressed by its offset, may be delivered to a user,
 * returning an empty Optional when it may and a single error otherwise. Permission is checked
 * first against the user's roles in the file's dataroom. The action checked is chosen from the
 * preview flag and whether the file is its latest version. Only after that is the chunk looked up
 * and required to be in its downloadable form. The three collaborators are injected through the
 * constructor and no per-call state is kept.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FilesAction;
import com.dravanix.dataroom.domain.file.model.FilesActionName;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformationService;
import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.Set;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class CheckChunkedFileDownloadableService {

    private final AssignedAccessRoles assignedAccessRoles;

    private final FileContentChunks fileContentChunks;

    private final FileVersionInformationService fileVersionInformationService;


    public Optional<FileContentChunkDownloadError> checkFileIsDownloadableBy(
            File file,
            ChunkOffset chunkOffset,
            SecutransferUserId downloader,
            boolean forPreview
    ) {

        // Permission is checked before availability, so an unauthorized user gets
        // FILE_CONTENT_NOT_ACCESSIBLE_FOR_DOWNLOADER even when the chunk is missing or not ready.
        final Optional<FileContentChunkDownloadError> checkAccessAllowed = this.checkFileIsAccessibleBy(file, downloader, forPreview);
        if (OptionalError.hasFailed(checkAccessAllowed)) {
            return checkAccessAllowed;
        }

        // check the chunk availability
        final Either<FileContentChunkDownloadError, DownloadableFileContentChunk> checkChunkDeliverable =
                this.getDownloadableFileContentChunk(file.id(), chunkOffset);
        if (Result.hasFailed(checkChunkDeliverable)) {
            // The found chunk itself is discarded; only a failure, if any, is passed on as the
            // Optional error.
            return Result.getFailureAsOptional(checkChunkDeliverable);
        }

        return Optional.empty();
    }

    /**
     * The role lookup uses the dataroom reached through the file's parent; a user with no roles
     * there is refused without the action being evaluated.
     */
    Optional<FileContentChunkDownloadError> checkFileIsAccessibleBy(File file, SecutransferUserId downloader,
            boolean forPreview) {

        // check permission
        final Optional<AssignedAccessRolesForUserInDataroom> downloaderAssignedAccessRoles =
                this.assignedAccessRoles.findForSecutransferUserForDataroom(
                        file.getFileInformation().getParentId().getInDataroomId(), downloader
                );

        // The version lookup runs even when forPreview is true and its answer is then ignored; for
        // example, forPreview false on an older version yields DOWNLOAD_VERSIONS, while forPreview
        // true yields PREVIEW either way.
        final FilesActionName actionName = this.determineActionName(forPreview, this.fileVersionInformationService.isLatestFileVersion(file));

        if (
                downloaderAssignedAccessRoles.isEmpty()
                        || !downloaderAssignedAccessRoles.get().isActionAuthorized(FilesAction.of(actionName, Set.of(file)))
        ) {
            return OptionalError.fail(FileContentChunkDownloadError.FILE_CONTENT_NOT_ACCESSIBLE_FOR_DOWNLOADER);
        }

        return Optional.empty();
    }

    Either<FileContentChunkDownloadError, DownloadableFileContentChunk> getDownloadableFileContentChunk(
            FileId fileId, ChunkOffset chunkOffset
    ) {

        final Optional<FileContentChunk> optionalFileContentChunk = this.fileContentChunks.findFileContentChunkForFile(fileId, chunkOffset);

        if (optionalFileContentChunk.isEmpty()) {
            return Result.fail(FileContentChunkDownloadError.FILE_CONTENT_FOR_CHUNK_NOT_FOUND);
        }

        final FileContentChunk fileContentChunk = optionalFileContentChunk.get();
        // A chunk that exists but is not a DownloadableFileContentChunk, such as an
        // AllocatedFileContentChunk, yields NOT_DOWNLOADABLE_YET rather than NOT_FOUND, which
        // keeps the two cases distinguishable for callers.
        if (!(fileContentChunk instanceof DownloadableFileContentChunk downloadableFileContentChunk)) {
            return Result.fail(FileContentChunkDownloadError.FILE_CONTENT_FOR_CHUNK_NOT_DOWNLOADABLE_YET);
        }

        return Result.success(downloadableFileContentChunk);
    }


    /**
     * Preview takes priority over the version check; otherwise the latest version maps to DOWNLOAD
     * and any older one to DOWNLOAD_VERSIONS.
     */
    private FilesActionName determineActionName(boolean forPreview, boolean isLatestFileVersion) {
        if (forPreview) {
            return FilesActionName.PREVIEW;
        }
        return isLatestFileVersion ? FilesActionName.DOWNLOAD : FilesActionName.DOWNLOAD_VERSIONS;
    }
}

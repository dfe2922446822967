/*
 * Runs the same two-stage check as the chunked service, but for a file's whole content. It also
 * offers a bulk form over many files. Access is checked first against the downloader's roles in
 * the file's containing dataroom, for an action chosen from the preview flag and the file's
 * version status. Then the content must exist and be a DownloadableFileContent. An empty Optional
 * means the download may go ahead; otherwise it carries the first error met.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FilesAction;
import com.dravanix.dataroom.domain.file.model.FilesActionName;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformationService;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class CheckFileDownloadableService {

    private final AssignedAccessRoles assignedAccessRoles;

    private final FileContents fileContents;

    private final FileVersionInformationService fileVersionInformationService;

    public Optional<FileContentDownloadError> checkFileIsDownloadableBy(
            File file,
            SecutransferUserId downloader,
            boolean forPreview
    ) {
        // Permission failures win over availability failures, so an unauthorized user cannot tell
        // missing content from content that is not ready.
        final Optional<FileContentDownloadError> checkAccessAllowed = this.checkFileIsAccessibleBy(file, downloader, forPreview);
        if (OptionalError.hasFailed(checkAccessAllowed)) {
            return checkAccessAllowed;
        }

        // check the download availability
        final Either<FileContentDownloadError, DownloadableFileContent> checkDownloadDeliverable =
                this.getDownloadableFileContent(file.id());
        if (Result.hasFailed(checkDownloadDeliverable)) {
            return Result.getFailureAsOptional(checkDownloadDeliverable);
        }

        return OptionalError.success();
    }


    Optional<FileContentDownloadError> checkFileIsAccessibleBy(File file, SecutransferUserId downloader,
            boolean forPreview) {

        // check permission
        final Optional<AssignedAccessRolesForUserInDataroom> downloaderAssignedAccessRoles =
                this.assignedAccessRoles.findForSecutransferUserForDataroom(
                        file.getFileInformation().getContainingDataroom(), downloader
                );

        // isLatestFileVersion is evaluated even for previews; for example, a non-preview request
        // on an older version must be authorized for DOWNLOAD_VERSIONS rather than DOWNLOAD.
        final FilesActionName actionName = this.determineActionName(forPreview, this.fileVersionInformationService.isLatestFileVersion(file));

        if (
                downloaderAssignedAccessRoles.isEmpty()
                        || !downloaderAssignedAccessRoles.get().isActionAuthorized(FilesAction.of(actionName, Set.of(file)))
        ) {
            return OptionalError.fail(FileContentDownloadError.FILE_CONTENT_NOT_ACCESSIBLE_FOR_DOWNLOADER);
        }

        return OptionalError.success();
    }

    Either<FileContentDownloadError, DownloadableFileContent> getDownloadableFileContent(FileId fileId) {

        final Optional<FileContent> optionalFileContent = this.fileContents.findForFile(fileId);

        if (optionalFileContent.isEmpty()) {
            return Result.fail(FileContentDownloadError.FILE_CONTENT_NOT_FOUND);
        }

        final FileContent fileContent = optionalFileContent.get();

        // Content that is present but in any other FileContent form, such as AllocatedFileContent,
        // yields FILE_CONTENT_NOT_DOWNLOADABLE_YET instead of NOT_FOUND.
        if (!(fileContent instanceof DownloadableFileContent downloadableFileContent)) {
            return Result.fail(FileContentDownloadError.FILE_CONTENT_NOT_DOWNLOADABLE_YET);
        }

        return Result.success(downloadableFileContent);
    }


    public Optional<FileContentDownloadError> checkAllFilesDownloadableBy(
            Collection<File> files,
            SecutransferUserId downloader
    ) {

        // Each file is checked as a non-preview download, and the stream stops at the first
        // failure findAny picks, so with several failing files which error is returned is not
        // fixed. An empty collection, or one where every file passes, gives an empty Optional.
        return files
                .stream()
                .map(file -> this.checkFileIsDownloadableBy(file, downloader, false))
                .filter(Optional::isPresent)
                .findAny()
                .map(Optional::get);
    }


    /**
     * Preview takes priority; otherwise the latest version needs DOWNLOAD and older versions need
     * DOWNLOAD_VERSIONS.
     */
    private FilesActionName determineActionName(boolean forPreview, boolean isLatestFileVersion) {
        if (forPreview) {
            return FilesActionName.PREVIEW;
        }
        return isLatestFileVersion ? FilesActionName.DOWNLOAD : FilesActionName.DOWNLOAD_VERSIONS;
    }

}

/*
 * Serves zip downloads of data-room content over GET and POST, streaming the archive into the HTTP
 * response. Each requested id is first looked up as a file; an id that is not a file is resolved
 * as a parent, and its folder tree is walked to collect the shared and accessible files under it,
 * each with its path inside the archive. The dataroom variant lists a parent's files and folders,
 * drops the excluded ids and feeds the rest into the same id-based path. The collected
 * file-to-name map then goes to doDownloadContent, which checks that the current user may download
 * every file, names the archive after one chosen parent and returns a streaming body.
 */
package com.dravanix.dataroom.domain.filecontent.application;

import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.commons.model.ParentIdResolver;
import com.dravanix.dataroom.domain.file.model.AccessibleFile;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.SharedFile;
import com.dravanix.dataroom.domain.filecontent.model.CheckFileDownloadableService;
import com.dravanix.dataroom.domain.filecontent.model.ConstructZippedFileContentsNameService;
import com.dravanix.dataroom.domain.filecontent.model.DownloadZippedFileContentsService;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.experimental.PackagePrivate;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.springframework.http.CacheControl;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

@RestController
@RequestMapping(ZippedFileContentsStreamingDownloadService.PATH)
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
@Log4j2
public class ZippedFileContentsStreamingDownloadService implements FileContentDownloadService {

    /**
     * Base request path; the four handler methods below differ only by HTTP method and by which
     * query parameters are present.
     */
    public static final String PATH = "/datarooms/downloadfiles";

    @PackagePrivate
    static final String FILE_IDS_PARAMETER = "fileIds";
    @PackagePrivate
    static final String DATAROOM_ID_PARAMETER = "dataroomId";
    @PackagePrivate
    static final String EXCEPT_FILE_IDS_PARAMETER = "exceptFileIds";

    FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    CheckFileDownloadableService checkFileDownloadableService;
    DownloadZippedFileContentsService downloadZippedFileContentsService;
    ConstructZippedFileContentsNameService constructZippedFileContentsNameService;
    /**
     * Source of files, folder trees and folder listings for every lookup in this class.
     */
    ContentRetriever contentRetriever;
    /**
     * Turns a raw UUID into a parent id (folder or dataroom); a failed result makes the request
     * answer 404.
     */
    ParentIdResolver parentIdResolver;

    ResponseEntity<StreamingResponseBody> downloadContent(Collection<UUID> rawIds) {
        return downloadContentExcept(rawIds, Collections.emptyList());
    }

    private ResponseEntity<StreamingResponseBody> downloadContentExcept(Collection<UUID> rawIds, Collection<UUID> exceptRawIds) {
        Set<ParentId> associatedParents = new HashSet<>();

        // Maps each file to its name inside the archive. A file reached twice keeps the last name
        // put for it, as far as File equality treats them as one key.
        var filesWithRelativeFileNames = new HashMap<File, String>();
        for (var rawId : rawIds) {
            var maybeFile = contentRetriever.getFile(FileId.from(rawId));
            if (maybeFile.isPresent()) {
                var file = maybeFile.get();

                // Only SharedFile and AccessibleFile instances are zipped; any other file state is
                // logged and skipped rather than failing the request.
                if (!(file instanceof SharedFile || file instanceof AccessibleFile)) {
                    log.info("Tried to download a file which is not in file state 'shared': {}", file);

                    continue;
                }

                // The file's parent is recorded so getParentIdForZipName can name the archive
                // after it.
                associatedParents.add(file.getFileInformation().getParentId());
                filesWithRelativeFileNames.put(file, file.getFileInformation().getName().getName());
            } else {
                // An id that is not a file is tried as a folder or dataroom; if that also fails,
                // the whole request ends with 404.
                var maybeParent = parentIdResolver.getParentIdEither(rawId);

                if (Result.hasFailed(maybeParent)) {
                    return ResponseEntity.notFound().build();
                }

                var parentId = Result.success(maybeParent).get().get();
                associatedParents.add(parentId);

                var allContainedFolders = new ArrayList<FolderId>();
                var mapFolderToItsAbsolutePath = new HashMap<FolderId, String>();

                // Fills mapFolderToItsAbsolutePath and allContainedFolders as out-parameters; the
                // excluded ids are passed along to the traversal.
                var unresolvableFolderFound = contentRetriever.traversFolder(parentId, mapFolderToItsAbsolutePath, allContainedFolders, exceptRawIds);
                // A top-level folder whose parent id cannot be resolved ends the whole request with
                // 404, not just this id.
                if (unresolvableFolderFound) {
                    return ResponseEntity.notFound().build();
                }

                var allFiles = contentRetriever.getAllSharedAndAccessibleFiles(allContainedFolders);
                // Files found under the traversed folders get their folder path put in front of
                // their name, so the archive keeps the tree layout.
                var filesWithAbsoluteFileNames = enterAbsoluteFileNames(allFiles, mapFolderToItsAbsolutePath);

                // Excluded file ids are removed again after traversal, so an excluded file never
                // reaches the archive, whatever the traversal did with it.
                filesWithAbsoluteFileNames.keySet().removeIf(file -> exceptRawIds.contains(file.id().getId()));
                filesWithRelativeFileNames.putAll(filesWithAbsoluteFileNames);
            }
        }

        // Nothing left to zip, for example when every id named a file in a non-shared state, gives
        // 404 and not an empty archive.
        if (filesWithRelativeFileNames.isEmpty()) {
            return ResponseEntity.notFound().build();
        }

        // The check above ensures at least one file, so the fallback branch in
        // getParentIdForZipName always has a file to take.
        ParentId parentIdUsedForZippedFileName = getParentIdForZipName(associatedParents, new HashSet<>(filesWithRelativeFileNames.keySet()));

        // An empty list of intermediate folders is passed on to the zip service.
        return doDownloadContent(filesWithRelativeFileNames, Collections.emptyList(), parentIdUsedForZippedFileName);
    }

    /**
     * Chooses the parent whose name the archive gets. A dataroom parent wins; otherwise a single
     * shared parent is used; otherwise any file's containing dataroom is resolved. Example: files
     * from folders A and B of one dataroom give the parents {A, B} with no dataroom, so the third
     * branch names the zip after that dataroom.
     */
    private ParentId getParentIdForZipName(Set<ParentId> associatedParents, Set<File> filesInDownload) {
        var maybeDataroom = associatedParents
            .stream()
            .filter(ParentId::isDataroom)
            .findFirst();

        ParentId parentIdUsedForZippedFileName;

        if (maybeDataroom.isPresent()) {
            parentIdUsedForZippedFileName = maybeDataroom.get();
        } else if (associatedParents.size() == 1) {
            parentIdUsedForZippedFileName = associatedParents.stream().findFirst().orElseThrow(() -> new IllegalArgumentException("No parent found"));
        } else {
            var maybeAnyFile = filesInDownload.stream().findFirst();

            // This relies on the assumption, that all the files in a download are contained in the same dataroom.
            parentIdUsedForZippedFileName = maybeAnyFile
                .map(file -> parentIdResolver.getParentIdEither(file.getFileInformation().getContainingDataroom().getId()))
                .orElseThrow(() -> new IllegalArgumentException("No parent found"))
                .get();
        }

        return parentIdUsedForZippedFileName;
    }

    /**
     * Used by the dataroom endpoints: collects the ids of the parent's shared or accessible files
     * and of its folders, minus the excluded ids, and runs them through downloadContentExcept.
     */
    ResponseEntity<StreamingResponseBody> downloadContent(UUID parentId, Collection<UUID> exceptRawIds) {
        var maybeParent = parentIdResolver.getParentIdEither(parentId);

        if (Result.hasFailed(maybeParent)) {
            return ResponseEntity.notFound().build();
        }

        var parent = Result.getSuccess(maybeParent);

        var allFiles = contentRetriever.getAllSharedAndAccessibleFiles(parent);

        var allFilteredFiles = allFiles
            .stream()
            .filter(file -> !exceptRawIds.contains(file.id().getId()))
            .map(File::id)
            .map(FileId::getId)
            .toList();

        // A mutable copy is needed because toList() returns a list that cannot be changed, and
        // folder ids are appended next.
        var downloadableIds = new ArrayList<>(allFilteredFiles);

        var allFolders = contentRetriever.getAllFolders(parent);

        var allFilteredFolders = allFolders
            .stream()
            .filter(folder -> !exceptRawIds.contains(folder.getId().getId()))
            .map(Folder::getId)
            .map(FolderId::getId)
            .toList();

        // Folder ids are resolved as parents in downloadContentExcept, so their contents are
        // added there.
        downloadableIds.addAll(allFilteredFolders);

        // Answers 204 when nothing remains after exclusion, unlike the 404 the id-based path
        // returns for an empty result.
        if (downloadableIds.isEmpty()) {
            return ResponseEntity.noContent().build();
        }

        // The excluded ids are passed on so that files inside the listed folders are filtered as
        // well.
        return downloadContentExcept(downloadableIds, exceptRawIds);
    }

    /**
     * Checks that every file may be downloaded, then returns a response whose body writes the zip.
     * Throws when no user is authenticated, and answers with the error response of the first
     * failed check without streaming anything.
     */
    ResponseEntity<org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody> doDownloadContent(Map<File, String> allFileInformation, List<String> intermediateFolders, ParentId parentId) {
        var authenticatedUser = findCurrentlyAuthenticatedService.findCurrentlyAuthenticatedOrThrowException();

        var files = new HashSet<>(allFileInformation.keySet());

        // A single check covers the whole set, so one file the user may not download blocks the
        // entire archive.
        var downloadableCheck = checkFileDownloadableService.checkAllFilesDownloadableBy(files, authenticatedUser.getId());

        if (OptionalError.hasFailed(downloadableCheck)) {
            var downloadErrorCode = OptionalError.getFailure(downloadableCheck);

            log.error("Downloadable check for files failed, received error {}!", downloadErrorCode.getErrorCode());

            return createFileContentDownloadErrorResponse(downloadErrorCode);
        }

        var bodyBuilder = ResponseEntity.ok();
        // This lambda runs only when Spring writes the response body, after this method has
        // returned, so zipping and its errors happen during streaming and are only logged.
        var body = (org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody) out -> {
            var downloadResult = downloadZippedFileContentsService.downloadZippedFileContents(allFileInformation, intermediateFolders, authenticatedUser, out);

            if (Result.hasFailed(downloadResult)) {
                log.error("Streaming zipped file contents failed, received error {}!", Result.getFailure(downloadResult).getErrorCode());
            } else {
                var archive = (ZipArchiveOutputStream) Result.getSuccess(downloadResult);

                bodyBuilder.contentLength(archive.getBytesWritten());
            }
        };

        // The archive name comes from the chosen parent and the current UTC time, so two downloads
        // of the same content can get different names.
        var fileName = constructZippedFileContentsNameService.constructZippedFileContentsName(parentId, OffsetDateTime.now(ZoneOffset.UTC));

        return bodyBuilder.header(
                HttpHeaders.CONTENT_DISPOSITION,
                createContentDisposition(fileName)
            ).header(
                HttpHeaders.CACHE_CONTROL,
                CacheControl.noCache().getHeaderValue()
            ).header(HttpHeaders.PRAGMA, "no-cache")
            .header(HttpHeaders.EXPIRES, "0")
            .header(HttpHeaders.CONTENT_TYPE, "application/zip")
            .body(body);
    }

    /**
     * For a file directly in a folder, that folder's path from the traversal map is joined to the
     * file name with no separator added here, so any separator must already end the mapped value.
     * A folder missing from the map yields just the file name, as does a parent that is not a
     * folder.
     */
    private Map<File, String> enterAbsoluteFileNames(Collection<File> allFiles, Map<FolderId, String> mapFolderToItsAbsolutePath) {
        Map<File, String> filesWithRelativeFileNames = new HashMap<>();

        for (var file : allFiles) {
            if (file.getFileInformation().getParentId().isFolder()) {
                filesWithRelativeFileNames.put(file,
                    mapFolderToItsAbsolutePath.getOrDefault(file.getFileInformation().getParentId().getFolder(), "") + file.getFileInformation().getName().getName()
                );
            } else {
                filesWithRelativeFileNames.put(file, file.getFileInformation().getName().getName());
            }
        }

        return filesWithRelativeFileNames;
    }

    /**
     * Matches only when both dataroomId and exceptFileIds are present; a request carrying fileIds
     * instead is routed to getDownloadFiles.
     */
    @GetMapping(params = {DATAROOM_ID_PARAMETER, EXCEPT_FILE_IDS_PARAMETER})
    public ResponseEntity<StreamingResponseBody> getDownloadAllFilesInDataroom(@RequestParam(DATAROOM_ID_PARAMETER) UUID rawDataroomId, @RequestParam(EXCEPT_FILE_IDS_PARAMETER) Collection<UUID> rawExceptFileIds) {
        return downloadContent(rawDataroomId, rawExceptFileIds);
    }

    @GetMapping(params = {FILE_IDS_PARAMETER})
    public ResponseEntity<StreamingResponseBody> getDownloadFiles(@RequestParam(FILE_IDS_PARAMETER) Collection<UUID> rawFileIds) {
        return downloadContent(rawFileIds);
    }

    /**
     * POST twin of the GET dataroom endpoint, taking the same query parameters and going through
     * the same path.
     */
    @PostMapping(params = {DATAROOM_ID_PARAMETER, EXCEPT_FILE_IDS_PARAMETER})
    public ResponseEntity<StreamingResponseBody> postDownloadAllFilesInDataroom(@RequestParam(DATAROOM_ID_PARAMETER) UUID rawDataroomId, @RequestParam(EXCEPT_FILE_IDS_PARAMETER) Collection<UUID> rawExceptFileIds) {
        return downloadContent(rawDataroomId, rawExceptFileIds);
    }

    /**
     * POST twin of getDownloadFiles.
     */
    @PostMapping(params = {FILE_IDS_PARAMETER})
    public ResponseEntity<StreamingResponseBody> postDownloadFiles(@RequestParam(FILE_IDS_PARAMETER) Collection<UUID> rawFileIds) {
        return downloadContent(rawFileIds);
    }

}

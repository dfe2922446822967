/*
 * Integration tests for the content side of room files, end to end against the real services. They
 * cover allocation when a file is intended, upload in one piece, through the multipart web path or
 * in chunks, the review step, single-file and chunk downloads checked against roles and versions,
 * and zip downloads of selected files or a whole room. Most tests keep the same order: intend a
 * file with its byte size, start uploading as its sharer, upload exactly that many bytes, share,
 * then download. Failure tests also check that storage allocated for the file is handed back.
 */
package com.dravanix.datarooms;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.entry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileUploaded;
import com.dravanix.dataroom.domain.file.model.ReviewResult;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformation;
import com.dravanix.dataroom.domain.filecontent.application.ContentRetriever;
import com.dravanix.dataroom.domain.filecontent.application.DetermineChunkInformationService;
import com.dravanix.dataroom.domain.filecontent.application.FileContentMultipartUploadService;
import com.dravanix.dataroom.domain.filecontent.application.ZippedFileContentsStreamingDownloadService;
import com.dravanix.dataroom.domain.filecontent.model.AllocatedFileContent;
import com.dravanix.dataroom.domain.filecontent.model.AllocatedFileContentChunk;
import com.dravanix.dataroom.domain.filecontent.model.ConstructZippedFileContentsNameService;
import com.dravanix.dataroom.domain.filecontent.model.DownloadFileContentChunkService;
import com.dravanix.dataroom.domain.filecontent.model.DownloadFileContentService;
import com.dravanix.dataroom.domain.filecontent.model.DownloadZippedFileContentsService;
import com.dravanix.dataroom.domain.filecontent.model.DownloadableFileContentChunk;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkDownloadError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkUploadError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunks;
import com.dravanix.dataroom.domain.filecontent.model.FileContentDownloadError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentUploadError;
import com.dravanix.dataroom.domain.filecontent.model.FileContents;
import com.dravanix.dataroom.domain.filecontent.model.ReviewFileService;
import com.dravanix.dataroom.domain.filecontent.model.StartFileContentChunkUploadingService;
import com.dravanix.dataroom.domain.filecontent.model.UploadFileContentChunkService;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.cron.ReverseStorageCleanup;
import com.dravanix.server.persistence.misc.ISegmentRepository;
import com.dravanix.user.domain.user.model.SecutransferUser;

/**
 * Jobs 31 and 32 below the login gate: file content of a data room is allocated when the file is announced,
 * uploaded by its sharer in one piece or in chunks, finalized, and downloaded by those whose access role allows it.
 */
class DataroomFileContentTest extends AbstractDataroomTest {

    @Autowired
    FileContents fileContents;

    @Autowired
    FileContentChunks fileContentChunks;

    @Autowired
    DownloadFileContentService downloadFileContentService;

    @Autowired
    DownloadFileContentChunkService downloadFileContentChunkService;

    @Autowired
    StartFileContentChunkUploadingService startFileContentChunkUploadingService;

    @Autowired
    UploadFileContentChunkService uploadFileContentChunkService;

    @Autowired
    DetermineChunkInformationService determineChunkInformationService;

    @Autowired
    ContentRetriever contentRetriever;

    @Autowired
    ReviewFileService reviewFileService;

    @Autowired
    FileContentMultipartUploadService fileContentMultipartUploadService;

    @Autowired
    Datarooms datarooms;

    @Autowired
    DownloadZippedFileContentsService downloadZippedFileContentsService;

    /**
     * The reverse storage clean-up job is run directly by the chunk test, after the chunk's
     * segment row has been removed.
     */
    @Autowired
    ReverseStorageCleanup reverseStorageCleanup;

    /**
     * Used only to find and delete the segment row that belongs to an uploaded chunk's storage
     * slot.
     */
    @Autowired
    ISegmentRepository segmentRepository;

    @Autowired
    ConstructZippedFileContentsNameService constructZippedFileContentsNameService;

    @Autowired
    ZippedFileContentsStreamingDownloadService zippedFileContentsStreamingDownloadService;

    /**
     * Downloads into an in-memory stream and asserts the outcome. With no expected error the
     * returned error must be empty; otherwise it must contain the first expected error, and any
     * further ones are ignored. The bytes written are returned in both cases, so callers compare
     * them only when success is expected.
     */
    private byte[] download(File file, SecutransferUser downloader, boolean forPreview, FileContentDownloadError... expected) {
        var out = new ByteArrayOutputStream();
        var error = downloadFileContentService.downloadFileContent(file, downloader, out, forPreview);
        // The varargs length doubles as the mode switch: zero means success is expected.
        if (expected.length == 0) {
            assertThat(error).isEmpty();
        } else {
            assertThat(error).contains(expected[0]);
        }
        return out.toByteArray();
    }

    /**
     * Follows one file through its states. Right after it is intended, its content is allocated
     * and reported as not chunked. After the upload the viewer is still refused with
     * not-downloadable-yet. Only after sharing do the viewer's download and the owner's preview
     * both return the same bytes.
     */
    @Test
    void uploadedFileIsFinalizedAndDownloadedBackByAViewer() {
        var owner = user("owner");
        var viewer = user("viewer");
        var dataroom = dataroom(unique("Room"), owner);
        assignRole(dataroom, owner, AccessRoleName.OWNER, owner);
        assignRole(dataroom, viewer, AccessRoleName.VIEWER, owner);
        byte[] content = "Quarterly figures, final version".getBytes(StandardCharsets.UTF_8);

        // The announced size is the exact UTF-8 byte length of the content; another test shows
        // that an upload of a different size fails.
        File file = intendFile(ParentId.from(dataroom), "figures.txt", content.length, owner);
        assertThat(fileContents.findForFile(file.id())).get().isInstanceOf(AllocatedFileContent.class);
        assertThat(determineChunkInformationService.determineChunkInformationForFile(file.id()).getIsChunked()).isFalse();

        upload(file, owner, content);
        // the content is stored, but nobody gets it before the file is shared
        download(file, viewer, false, FileContentDownloadError.FILE_CONTENT_NOT_DOWNLOADABLE_YET);

        // Downloads from here on use the File returned by share, not the one from intendFile.
        File shared = share(file);
        assertThat(download(shared, viewer, false)).isEqualTo(content);
        assertThat(download(shared, owner, true)).isEqualTo(content);
    }

    @Test
    void multipartUploadStreamsTheContentIntoTheStorage() throws IOException {
        var owner = user("owner");
        var dataroom = dataroom(unique("Room"), owner);
        assignRole(dataroom, owner, AccessRoleName.OWNER, owner);
        // The 32-byte phrase repeated 1000 times gives 32,000 bytes. These are written below as
        // 1000 bytes and then the remaining 31,000.
        byte[] content = "streamed through the upload queue".repeat(1000).getBytes(StandardCharsets.UTF_8);
        File file = intendFile(ParentId.from(dataroom), "streamed.txt", content.length, owner);
        // what the upload filter keeps on the request once the logged-in sharer was allowed to upload
        var request = new MockHttpServletRequest("POST", "/datarooms/upload/file");
        request.setAttribute("dataroom.domain.uploadable.file.content",
                Result.getSuccess(startFileContentUploadingService.startFileContentUploading(file.id(), owner.getId())));

        var item = fileContentMultipartUploadService.createWebUploadFileItem("files", "text/plain", false, "streamed.txt", request);
        // Two separate writes check that split chunks of the request body are appended into one
        // stored content. The stream is closed by the try block before the file is shared and
        // downloaded.
        try (var out = item.getOutputStream()) {
            out.write(content, 0, 1000);
            out.write(content, 1000, content.length - 1000);
        }

        assertThat(download(share(file), owner, false)).isEqualTo(content);
    }

    /**
     * With no scanner provider active, reviewing an uploaded file records
     * REVIEW_SKIPPED_PROVIDERS_OFF instead of leaving it intended for review, and the content is
     * kept.
     */
    @Test
    void uploadedFileIsReviewedWhileNoScannerIsActivated() {
        var owner = user("owner");
        var dataroom = dataroom(unique("Room"), owner);
        File file = intendFile(ParentId.from(dataroom), "scan-me.txt", 3, owner);
        upload(file, owner, new byte[] {7, 8, 9});
        // The file moves to the uploaded state through this event, and the returned File is the
        // one passed to the review.
        File uploaded = files.trigger(FileUploaded.now(file.id()));

        reviewFileService.reviewFile(uploaded);

        assertThat(files.findAllFilesToBeReviewed(ReviewResult.REVIEW_SKIPPED_PROVIDERS_OFF)).extracting(File::id).contains(file.id());
        assertThat(files.findAllFilesToBeReviewed(ReviewResult.INTENDED_FOR_REVIEW)).extracting(File::id).doesNotContain(file.id());
        assertThat(fileContents.findForFile(file.id())).isPresent();
    }

    /**
     * Two refusals. Starting an upload as someone other than the sharer fails with
     * USER_NOT_AUTHORIZED_TO_UPLOAD. Writing 3 bytes against an announced 4 fails with
     * FILE_CONTENT_COULD_NOT_BE_WRITTEN.
     */
    @Test
    void onlyTheSharerUploadsAndOnlyTheAnnouncedSize() {
        var owner = user("owner");
        var stranger = user("stranger");
        var dataroom = dataroom(unique("Room"), owner);

        File file = intendFile(ParentId.from(dataroom), "a.txt", 4, owner);
        var started = startFileContentUploadingService.startFileContentUploading(file.id(), stranger.getId());
        assertThat(Result.getFailure(started)).isEqualTo(FileContentUploadError.USER_NOT_AUTHORIZED_TO_UPLOAD);

        File other = intendFile(ParentId.from(dataroom), "b.txt", 4, owner);
        var uploadable = Result.getSuccess(startFileContentUploadingService.startFileContentUploading(other.id(), owner.getId()));
        // The stream ends one byte short of the announced four, which is what makes the write
        // fail.
        var uploaded = uploadFileContentService.uploadFileContent(uploadable, new ByteArrayInputStream(new byte[3]));
        assertThat(Result.getFailure(uploaded)).isEqualTo(FileContentUploadError.FILE_CONTENT_COULD_NOT_BE_WRITTEN);
        // a failed upload gives its storage back
        assertThat(fileContents.findForFile(other.id())).isEmpty();
    }

    /**
     * A room-wide previewer may preview a root file but not download it. A viewer on the outer
     * folder may download a file two levels down in its subfolder but gets nothing at the root. A
     * user without any role is refused even a preview.
     */
    @Test
    void accessRolesDecideWhoMayDownloadOrPreview() {
        var owner = user("owner");
        var previewer = user("previewer");
        var folderViewer = user("folderviewer");
        var outsider = user("outsider");
        var dataroom = dataroom(unique("Room"), owner);
        assignRole(dataroom, owner, AccessRoleName.OWNER, owner);
        assignRole(dataroom, previewer, AccessRoleName.PREVIEWER, owner);
        ParentId folder = folder("Contracts", ParentId.from(dataroom));
        ParentId subFolder = folder("2024", folder);
        // The role is granted on the outer folder only, while the file sits in its subfolder, so
        // the successful download shows the role reaching into nested folders.
        assignFolderRole(folder, folderViewer, AccessRoleName.VIEWER, owner);
        byte[] content = {1, 2, 3};

        File inRoot = sharedFile(ParentId.from(dataroom), "root.bin", owner, content);
        File inSubFolder = sharedFile(subFolder, "deep.bin", owner, content);

        download(inRoot, previewer, true);
        download(inRoot, previewer, false, FileContentDownloadError.FILE_CONTENT_NOT_ACCESSIBLE_FOR_DOWNLOADER);
        assertThat(download(inSubFolder, folderViewer, false)).isEqualTo(content);
        download(inRoot, folderViewer, false, FileContentDownloadError.FILE_CONTENT_NOT_ACCESSIBLE_FOR_DOWNLOADER);
        download(inRoot, outsider, true, FileContentDownloadError.FILE_CONTENT_NOT_ACCESSIBLE_FOR_DOWNLOADER);
    }

    /**
     * A viewer gets the latest version of a version set but is refused the older one, while the
     * owner may download both.
     */
    @Test
    void olderVersionsNeedTheRightToDownloadVersions() {
        var owner = user("owner");
        var viewer = user("viewer");
        var dataroom = dataroom(unique("Room"), owner);
        assignRole(dataroom, owner, AccessRoleName.OWNER, owner);
        assignRole(dataroom, viewer, AccessRoleName.VIEWER, owner);
        UUID versionSet = UUID.randomUUID();

        File first = intendFile(ParentId.from(dataroom), "plan.txt", 2, owner, false, new FileVersionInformation(versionSet, 1));
        upload(first, owner, new byte[] {1, 1});
        // The results of share are reassigned so that the downloads below use the shared state of
        // each version.
        first = share(first);
        File second = intendFile(ParentId.from(dataroom), "plan.txt", 2, owner, false, new FileVersionInformation(versionSet, 2));
        upload(second, owner, new byte[] {2, 2});
        second = share(second);

        assertThat(download(second, viewer, false)).containsExactly(2, 2);
        download(first, viewer, false, FileContentDownloadError.FILE_CONTENT_NOT_ACCESSIBLE_FOR_DOWNLOADER);
        assertThat(download(first, owner, false)).containsExactly(1, 1);
    }

    /**
     * A chunked file of 15 bytes has a single chunk at offset zero. Starting a chunk at the
     * maximum chunk size is refused. The first chunk is uploaded, survives the reverse storage
     * clean-up without its segment row, and can then be downloaded by the owner but not by an
     * outsider.
     */
    @Test
    void fileInChunksIsUploadedAndDownloadedChunkByChunk() {
        var owner = user("owner");
        var dataroom = dataroom(unique("Room"), owner);
        assignRole(dataroom, owner, AccessRoleName.OWNER, owner);
        byte[] content = "chunked content".getBytes(StandardCharsets.UTF_8);
        ChunkOffset first = ChunkOffset.from(0).get();

        File file = intendFile(ParentId.from(dataroom), "big.iso", content.length, owner, true,
                new FileVersionInformation(UUID.randomUUID(), 1));
        assertThat(determineChunkInformationService.determineChunkInformationForFile(file.id()).getIsChunked()).isTrue();
        assertThat(fileContentChunks.findFileContentChunkForFile(file.id(), first)).get().isInstanceOf(AllocatedFileContentChunk.class);
        // a file is cut into chunks of the maximal chunk size, so there is no second chunk
        var beyond = startFileContentChunkUploadingService.startChunkUploading(file.id(),
                ChunkOffset.from(ChunkSize.MAX_CHUNK_SIZE_IN_BYTE).get(), owner.getId());
        assertThat(Result.getFailure(beyond)).isEqualTo(FileContentChunkUploadError.COULD_NOT_UPLOAD);

        var uploadable = startFileContentChunkUploadingService.startChunkUploading(file.id(), first, owner.getId());
        var uploaded = uploadFileContentChunkService.uploadFileContent(Result.getSuccess(uploadable), new ByteArrayInputStream(content));
        assertThat(Result.getSuccess(uploaded)).isInstanceOf(DownloadableFileContentChunk.class);
        // the chunk keeps its storage slot through the reverse storage clean-up, also without a segment row on it
        String slot = ((DownloadableFileContentChunk) Result.getSuccess(uploaded)).getAtStorageSlotId().getId().toString();
        segmentRepository.delete(segmentRepository.findByStorageSlotUuid(slot).orElseThrow());
        reverseStorageCleanup.doExecute();

        File shared = share(file);
        var out = new ByteArrayOutputStream();
        // The same buffer is reused for the outsider call below, which is checked only through its
        // returned error.
        assertThat(downloadFileContentChunkService.downloadFileContentChunk(shared, first, owner, out, false)).isEmpty();
        assertThat(out.toByteArray()).isEqualTo(content);
        assertThat(downloadFileContentChunkService.downloadFileContentChunk(shared, first, user("outsider"), out, false))
                .contains(FileContentChunkDownloadError.FILE_CONTENT_NOT_ACCESSIBLE_FOR_DOWNLOADER);
    }

    /**
     * Ten bytes are announced but four are sent, so the chunk write fails. The chunk allocated at
     * offset zero is then gone, and the file no longer reports being chunked, which means the
     * chunked content is removed entirely rather than left half-filled.
     */
    @Test
    void aFailedChunkUploadCleansUpTheChunkedContent() {
        var owner = user("owner");
        var dataroom = dataroom(unique("Room"), owner);
        ChunkOffset first = ChunkOffset.from(0).get();
        File file = intendFile(ParentId.from(dataroom), "broken.iso", 10, owner, true,
                new FileVersionInformation(UUID.randomUUID(), 1));

        var uploadable = startFileContentChunkUploadingService.startChunkUploading(file.id(), first, owner.getId());
        var uploaded = uploadFileContentChunkService.uploadFileContent(Result.getSuccess(uploadable),
                new ByteArrayInputStream(new byte[4]));

        assertThat(Result.getFailure(uploaded)).isEqualTo(FileContentChunkUploadError.FILE_CONTENT_CHUNK_COULD_NOT_BE_WRITTEN);
        assertThat(fileContentChunks.findFileContentChunkForFile(file.id(), first)).isEmpty();
        assertThat(determineChunkInformationService.determineChunkInformationForFile(file.id()).getIsChunked()).isFalse();
    }

    @Test
    void sharedFilesAreZippedWithTheirFolderPaths() throws IOException {
        var owner = user("owner");
        var dataroom = dataroom(unique("Room"), owner);
        assignRole(dataroom, owner, AccessRoleName.OWNER, owner);
        ParentId contracts = folder("Contracts", ParentId.from(dataroom));
        ParentId year = folder("2024", contracts);
        File readme = sharedFile(ParentId.from(dataroom), "readme.txt", owner, "read me".getBytes(StandardCharsets.UTF_8));
        File deal = sharedFile(year, "deal.txt", owner, "the deal".getBytes(StandardCharsets.UTF_8));
        // This file is intended but never shared, in the deepest folder; it must not show up among
        // the shared and accessible files.
        intendFile(year, "unfinished.txt", 5, owner);

        Map<FolderId, String> paths = new HashMap<>();
        List<FolderId> folderIds = new ArrayList<>();
        // Walks the room from its root and fills the paths map and the folder id list. The false
        // result is what this room with no exclusions yields. Each path builds on its parent and
        // ends in the platform separator, for example Contracts, separator, 2024, separator for
        // the inner folder.
        assertThat(contentRetriever.traversFolder(ParentId.from(dataroom), paths, folderIds, List.of())).isFalse();
        String separator = FileSystems.getDefault().getSeparator();
        assertThat(paths).containsOnly(entry(contracts.getFolder(), "Contracts" + separator),
                entry(year.getFolder(), "Contracts" + separator + "2024" + separator));
        // Files are collected only from the listed folders, so the readme in the room root is
        // absent and the unshared file is filtered out, which leaves the deal file alone.
        assertThat(contentRetriever.getAllSharedAndAccessibleFiles(folderIds)).extracting(File::id).containsExactly(deal.id());

        var out = new ByteArrayOutputStream();
        // Entry names are given explicitly with forward slashes, and the folder list becomes
        // directory entries that have no content.
        var zipped = downloadZippedFileContentsService.downloadZippedFileContents(
                Map.of(readme, "readme.txt", deal, "Contracts/2024/deal.txt"), List.of("Contracts/", "Contracts/2024/"), owner, out);
        assertThat(Result.hasSucceeded(zipped)).isTrue();
        Map<String, String> entries = new HashMap<>();
        // Reads every entry back, mapping its name to its text. Directory entries read as empty
        // strings, which the assertion below relies on.
        try (var zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertThat(entries).containsOnly(entry("Contracts/", ""), entry("Contracts/2024/", ""),
                entry("readme.txt", "read me"), entry("Contracts/2024/deal.txt", "the deal"));

        var outsiderOut = new ByteArrayOutputStream();
        // An outsider is refused with a not-accessible error, and the output stream stays at zero
        // bytes, so nothing is written before the refusal.
        var refused = downloadZippedFileContentsService.downloadZippedFileContents(Map.of(readme, "readme.txt"), List.of(),
                user("outsider"), outsiderOut);
        assertThat(Result.getFailure(refused)).isEqualTo(FileContentDownloadError.FILE_CONTENT_NOT_ACCESSIBLE_FOR_DOWNLOADER);
        assertThat(outsiderOut.size()).isZero();

        var date = OffsetDateTime.of(2024, 3, 9, 12, 0, 0, 0, ZoneOffset.UTC);
        // The archive name is the room's name, or the folder's name for a folder, followed by an
        // underscore, the date as year-month-day and .zip.
        assertThat(constructZippedFileContentsNameService.constructZippedFileContentsName(ParentId.from(dataroom), date).getName())
                .isEqualTo(datarooms.findBy(dataroom).orElseThrow().getName().getName() + "_2024-03-09.zip");
        assertThat(constructZippedFileContentsNameService.constructZippedFileContentsName(year, date).getName())
                .isEqualTo("2024_2024-03-09.zip");
    }

    @Test
    void dataroomIsZippedWithoutTheFileLeftOutOfAFolder() throws IOException {
        var owner = user("owner");
        var dataroom = dataroom(unique("Room"), owner);
        assignRole(dataroom, owner, AccessRoleName.OWNER, owner);
        ParentId docs = folder("Docs", ParentId.from(dataroom));
        sharedFile(docs, "kept.txt", owner, "kept".getBytes(StandardCharsets.UTF_8));
        File leftOut = sharedFile(docs, "left-out.txt", owner, "left out".getBytes(StandardCharsets.UTF_8));

        var out = new ByteArrayOutputStream();
        // The whole-room download is given no user argument, so the owner is put into the Spring
        // security context first. The context is cleared in finally so that later tests do not run
        // as this user.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(
                userManager.findUserByUuid(owner.getId().getId().toString()), null, List.of()));
        try {
            zippedFileContentsStreamingDownloadService
                    .getDownloadAllFilesInDataroom(dataroom.getId(), List.of(leftOut.id().getId()))
                    .getBody().writeTo(out);
        } finally {
            SecurityContextHolder.clearContext();
        }

        List<String> names = new ArrayList<>();
        try (var zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        // Here the entry name uses the platform separator, unlike the explicit forward-slash names
        // of the previous test.
        assertThat(names).containsExactly("Docs" + FileSystems.getDefault().getSeparator() + "kept.txt");
    }
}

package com.dravanix.dataroom.domain.filecontent.application;

import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.filecontent.model.CheckFileDownloadableService;
import com.dravanix.dataroom.domain.filecontent.model.DownloadFileContentService;
import com.dravanix.dataroom.domain.filecontent.model.FileContentDownloadError;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUser;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

/**
 *  File: download service which performs the streaming download of the desired file as a whole.
 *        Note: to download the file, following requirements must be fulfilled:
 *                   1) File must exist and must not have been uploaded in chunks
 * <p>
 *  HTTP status for downloading a file returns:
 *            OK(200):
 *               o the requested file content is streamed
 *            BAD_REQUEST(400):
 *               o the file was uploaded in chunks
 *            NOT_FOUND(404):
 *               o the requested file does not exist
 *            Otherwise the error response created for the failed downloadable check is returned.
 * <p>
 */
@RestController
@RequestMapping(FileContentStreamingDownloadService.PATH)
@Log4j2
@AllArgsConstructor
public class FileContentStreamingDownloadService implements FileContentDownloadService {


    public static final String PATH = "/datarooms/downloadfile";
    /**
     * These constants are the query parameter names clients send, so renaming one changes the
     * public request format.
     */
    static final String FILE_ID_PARAMETER = "fileId", FOR_PREVIEW_PARAMETER = "forPreview";


    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    private final Files files;
    private final CheckFileDownloadableService checkFileDownloadableService;
    private final DownloadFileContentService downloadFileContentService;
    private final DetermineChunkInformationService determineChunkInformationService;


    @GetMapping
    public ResponseEntity<StreamingResponseBody> downloadFile(@RequestParam(value = FILE_ID_PARAMETER) final UUID rawFileId,
                                                              @RequestParam(value = FOR_PREVIEW_PARAMETER, defaultValue = "false") final boolean forPreview) {
        // The user is resolved first, so an unauthenticated request fails by exception before the
        // file is looked up.
        final SecutransferUser user = this.findCurrentlyAuthenticatedService.findCurrentlyAuthenticatedOrThrowException();

        final FileId id = FileId.from(rawFileId);
        final Optional<File> fileOptional = this.files.findById(id);

        // A missing file yields 404 before the chunk check; a chunked file yields 400 and must be
        // fetched chunk by chunk through the chunked endpoint.
        if (fileOptional.isEmpty())
            return ResponseEntity.notFound().build();

        // Requested file cannot have been uploaded in chunks
        if (this.determineChunkInformationService.determineChunkInformationForFile(id).getIsChunked())
            return ResponseEntity.badRequest().build();

        final File file = fileOptional.get();

        //check if the file is downloadable by the current logged in user
        //and create an error ResponseEntity if file cannot be downloaded
        final Optional<FileContentDownloadError> downloadableCheck = this.checkFileDownloadableService.checkFileIsDownloadableBy(file, user.getId(), forPreview);

        // No body has been written yet, so the status can still come from the failure's error
        // code.
        if (OptionalError.hasFailed(downloadableCheck)) {
            final FileContentDownloadError failure = OptionalError.getFailure(downloadableCheck);
            log.error("Downloadable check of file with id {} failed, received error {}!", file.id().toString(), failure.getErrorCode());
            return createFileContentDownloadErrorResponse(failure);
        }

        //file content can be downloaded, now blocks to write its content into stream
        final StreamingResponseBody body = (outputStream) -> {

            // This runs after the 200 status and headers are sent, so a failure can only be
            // logged, leaving the client with a truncated body.
            final Optional<FileContentDownloadError> result = this.downloadFileContentService.downloadFileContent(file, user, outputStream, forPreview);

            if (OptionalError.hasFailed(result)) {
                final FileContentDownloadError failure = OptionalError.getFailure(result);
                log.error("Streaming file content of file with id {} failed, received error {}!", file.id().toString(), failure.getErrorCode());
            }
        };

        // Content-Length is the size recorded in the file information, which must match the bytes
        // the content download writes.
        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_DISPOSITION, createContentDisposition(file.getFileInformation().getName()))
                .contentType(MediaType.APPLICATION_OCTET_STREAM)
                .contentLength(file.getFileInformation().getSize().getSizeInByte())
                .body(body);

    }


}

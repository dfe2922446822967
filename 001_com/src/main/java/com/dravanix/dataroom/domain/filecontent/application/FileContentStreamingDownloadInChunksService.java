package com.dravanix.dataroom.domain.filecontent.application;

import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.filecontent.model.CheckChunkedFileDownloadableService;
import com.dravanix.dataroom.domain.filecontent.model.DownloadFileContentChunkService;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunk;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkDownloadError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunks;
import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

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
 *  File: download in chunks service which performs the streaming download of a single file content chunk of the desired file.
 *        Note: to download the file in chunks, following requirements must be fulfilled:
 *                   1) File must exist and must have been uploaded in chunks
 *                   2) The requested file content chunk must exist
 * <p>
 *  HTTP status for downloading chunks of a file returns:
 *            OK(200):
 *               o the requested file content chunk is streamed
 *            BAD_REQUEST(400):
 *               o the file was not uploaded in chunks
 *            NOT_FOUND(404):
 *               o the requested file could not be found
 *               o the chunk offset is invalid
 *               o the requested file content chunk could not be found
 *            Otherwise the error response created for the failed downloadable check is returned.
 * <p>
 */
@RestController
@RequestMapping(FileContentStreamingDownloadInChunksService.PATH)
@Log4j2
@AllArgsConstructor
public class FileContentStreamingDownloadInChunksService implements FileContentDownloadInChunksService {


    public static final String PATH = "/datarooms/downloadfileinchunks";
    /**
     * These constants are the query parameter names clients send, so renaming one changes the
     * public request format.
     */
    static final String FILE_ID_PARAMETER = "fileId", CHUNK_OFFEST_PARAMETER = "chunkOffset", FOR_PREVIEW_PARAMETER = "forPreview";


    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    private final Files files;
    private final FileContentChunks fileContentChunks;
    private final CheckChunkedFileDownloadableService checkChunkedFileDownloadableService;
    private final DownloadFileContentChunkService downloadFileContentChunkService;
    private final DetermineChunkInformationService determineChunkInformationService;


    @GetMapping
    public ResponseEntity<StreamingResponseBody> downloadFileChunk(@RequestParam(value = FILE_ID_PARAMETER) final UUID rawFileId,
                                                                   @RequestParam(value = CHUNK_OFFEST_PARAMETER) final long rawChunkOffset,
                                                                   @RequestParam(value = FOR_PREVIEW_PARAMETER, defaultValue = "false") final boolean forPreview) {

        // The user is resolved before any lookup, so an unauthenticated request fails here by
        // exception and never reaches the file checks.
        final SecutransferUser user = findCurrentlyAuthenticatedService.findCurrentlyAuthenticatedOrThrowException();

        final FileId id = FileId.from(rawFileId);
        final Optional<File> fileOptional = this.files.findById(id);

        // Existence is checked before the chunk information, so a missing file yields 404 and only
        // existing files can yield the 400 for a non-chunked upload.
        if (fileOptional.isEmpty())
            return ResponseEntity.notFound().build();

        // Requested file must have been uploaded in chunks
        if (!this.determineChunkInformationService.determineChunkInformationForFile(id).getIsChunked())
            return ResponseEntity.badRequest().build();

        final File file = fileOptional.get();
        // The offset is validated only after the chunked check, so a non-chunked file with an
        // invalid offset still gets 400; an invalid offset on a chunked file gets 404, not 400.
        final Either<?, ChunkOffset> offSetEither = ChunkOffset.from(rawChunkOffset);

        if (Result.hasFailed(offSetEither))
            return ResponseEntity.notFound().build();

        final ChunkOffset offset = offSetEither.get();
        // The chunk is looked up before the downloadable check because its stored size becomes the
        // Content-Length of the response.
        final Optional<FileContentChunk> chunkOptional = this.fileContentChunks.findFileContentChunkForFile(id, offset);

        if (chunkOptional.isEmpty())
            return ResponseEntity.notFound().build();

        final FileContentChunk chunk = chunkOptional.get();

        //check if the chunk of the file is downloadable by the current logged in user
        //and create an error ResponseEntity if file cannot be downloaded
        final Optional<FileContentChunkDownloadError> downloadableCheck = this.checkChunkedFileDownloadableService.checkFileIsDownloadableBy(file,
                offset,
                user.getId(),
                forPreview);

        // Nothing has been streamed yet, so the status can still be chosen from the failure's
        // error code.
        if (OptionalError.hasFailed(downloadableCheck)) {
            final FileContentChunkDownloadError failure = OptionalError.getFailure(downloadableCheck);
            log.error("Downloadable check of the chunk with offset {} of the file with id {} failed, received error {}!", offset, file.id().toString(), failure.getErrorCode());
            return createFileContentChunkDownloadErrorResponse(failure);
        }


        //chunk can be downloaded, now blocks to write its content into stream
        final StreamingResponseBody body = (outputStream) -> {

            // This runs after the 200 status and headers have been sent, so a failure can only be
            // logged and the client gets a shorter body than announced.
            final Optional<FileContentChunkDownloadError> result = this.downloadFileContentChunkService.downloadFileContentChunk(file, offset, user, outputStream, forPreview);

            if (OptionalError.hasFailed(result)) {
                final FileContentChunkDownloadError failure = OptionalError.getFailure(result);
                log.error("Streaming content of the chunk with offset {} of the file with id {} failed, received error {}!", offset, file.id().toString(), failure.getErrorCode());
            }
        };

        // Content-Length is the stored chunk size; the chunk download must write exactly that many
        // bytes for the response to be valid.
        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_DISPOSITION, createContentDisposition(file.getFileInformation().getName()))
                .contentType(MediaType.APPLICATION_OCTET_STREAM)
                .contentLength(chunk.getOfSize().getSizeInByte())
                .body(body);
    }


}

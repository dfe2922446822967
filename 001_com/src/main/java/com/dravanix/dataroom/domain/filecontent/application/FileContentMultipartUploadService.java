package com.dravanix.dataroom.domain.filecontent.application;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkUploadError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentUploadError;
import com.dravanix.dataroom.domain.filecontent.model.StartFileContentChunkUploadingService;
import com.dravanix.dataroom.domain.filecontent.model.StartFileContentUploadingService;
import com.dravanix.dataroom.domain.filecontent.model.UploadFileContentChunkService;
import com.dravanix.dataroom.domain.filecontent.model.UploadFileContentService;
import com.dravanix.dataroom.domain.filecontent.model.UploadableFileContent;
import com.dravanix.dataroom.domain.filecontent.model.UploadableFileContentChunk;
import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.authentication.IAuthenticationRetriever;
import com.dravanix.server.multipart.WebUploadFileItem;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.time.StopWatch;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Log4j2
@RequiredArgsConstructor
public class FileContentMultipartUploadService {

  /**
   * Requests are told apart by URI suffix. Neither suffix ends the other, so a request matches at
   * most one path.
   */
  public static final String DATAROOMS_UPLOADFILE_PATH = "/datarooms/upload/file";
  public static final String DATAROOMS_UPLOADFILE_IN_CHUNKS_PATH = "/datarooms/upload/fileinchunks";
  public static final String UPLOADABLE_FILE_CONTENT_RESULT_ATTRIBUTE = "fileContentResult";
  static final String FILE_ID_PARAMETER = "fileId";
  public static final String CHUNK_OFFSET_PARAMETER = "chunkOffset";
  static final String UPLOADABLE_FILE_CONTENT_ATTRIBUTE =
      "dataroom.domain.uploadable.file.content";
  static final String UPLOADABLE_FILE_CONTENT_CHUNK_ATTRIBUTE =
      "dataroom.domain.uploadable.file.content.chunk";
  static final String RESPONSE_ERROR_CONTENT_TEMPLATE = "{\"error\":\"%s\"}";
  static final String UNEXPECTED_ERROR = "unexpected.error";
  /**
   * The lookbehind makes the match start right after "fileId=", in any letter case. Only the first
   * occurrence is used. The captured text is validated later by UUID.fromString.
   */
  static final Pattern FILE_ID_EXTRACTOR =
      Pattern.compile("(?<=" + FILE_ID_PARAMETER + "=)(?<" + FILE_ID_PARAMETER + ">[a-z0-9-]+)",
          Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
  /**
   * Only digits are captured, so a minus sign never matches and the offset cannot be negative.
   */
  static final Pattern CHUNK_OFFSET_EXTRACTOR =
      Pattern.compile("(?<=" + CHUNK_OFFSET_PARAMETER + "=)(?<" + CHUNK_OFFSET_PARAMETER + ">\\d+)",
          Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
  /**
   * 500 × 1024 × 1024 = 524,288,000 bytes. This fits in int before widening to long.
   */
  public static final long MAX_E2EE_UNCHUNKED_FILESIZE = 500 * 1024 * 1024;

  private final StartFileContentUploadingService startFileContentUploadingService;
  private final StartFileContentChunkUploadingService startFileContentChunkUploadingService;
  private final UploadFileContentService uploadFileContentService;
  private final UploadFileContentChunkService uploadFileContentChunkService;
  private final IConfigManager configManager;
  private final IAuthenticationRetriever authenticationRetriever;
  private final DetermineChunkInformationService determineChunkInformationService;
  private final ThreadPoolTaskExecutor taskExecutor;
  private final Files files;
  private final Datarooms datarooms;

  /**
   * Communicate the error, that occurred during the file/filechunk content upload/uploading, to the
   * file uploading client.
   *
   * @param response The response object of the current http servlet request.
   * @param exception The exception to communicate to the file uploading client.
   * @throws IOException IOException when the error could not be communicated to the file uploading
   *     client.
   */
  public void communicateError(HttpServletResponse response, Exception exception)
      throws IOException {
    // Every failure is answered with 400, including unexpected ones. Only the body tells them
    // apart, e.g. {"error":"unexpected.error"}.
    response.setStatus(HttpStatus.BAD_REQUEST.value());
    response.setContentType(MediaType.APPLICATION_JSON_VALUE);
    var message = UNEXPECTED_ERROR;
    // Only FileContentUploadException carries a specific error code. Any other exception type is
    // reported as unexpected.error.
    if (exception instanceof FileContentUploadException) {
      var uploadException = (FileContentUploadException) exception;
      message = uploadException.getError().getErrorCode();
    }
    response.getWriter().println(RESPONSE_ERROR_CONTENT_TEMPLATE.formatted(message));
    log.error("Could not upload file content!", exception);
  }

  /**
   * Create an WebUploadFileItem for the file content upload. The returned WebUploadFileItem is
   * configured to execute the file content upload inside a queue write thread, when none chunked
   * file content uploading shall be processed.
   *
   * @param fieldName The name of the field, the file content upload identifies a file within.
   * @param contentType The content type of the file to upload, provided by the file uploading
   *     client.
   * @param isFormField A flag that indicates, if the upload is from a form field.
   * @param fileName The original filename of the file content to upload.
   * @param request The current http servlet request.
   * @return The configured WebUploadFileItem instance for the file upload.
   */
  public WebUploadFileItem createWebUploadFileItem(
      String fieldName,
      String contentType,
      boolean isFormField,
      String fileName,
      HttpServletRequest request) {
    // Depends on prepareFileContentUploading having stored the content on this request earlier.
    // Otherwise IllegalStateException is thrown.
    var content = this.retrieveUploadableFileContent(request);
    var stream =
        new MultiPurposeFileContentUploadOutputStream(
            content.getOfSize().getSizeInByte(),
            configManager.findValueInteger("dravanix.multipart.upload.queue.capacity"),
            configManager.findValueLong("dravanix.multipart.upload.operation.timeout.in.seconds"),
            taskExecutor,
            (outputStream) -> {
              final var watch = StopWatch.createStarted();
              final var result = uploadFileContentService.uploadFileContent(content, outputStream);
              if (Result.hasFailed(result)) {
                throw new FileContentUploadException(Result.getFailure(result));
              }
              // The time is logged only when the upload succeeded; a failure leaves by the
              // exception above.
              log.info(
                  "Upload helper thread started at {} and took {} ms",
                  watch.getStartTime(),
                  watch.getTime(TimeUnit.MILLISECONDS));
              return null;
            });
    return new WebUploadFileItem(
        fieldName,
        contentType,
        isFormField,
        fileName,
        -1,
        null,
        content.getOfSize().getSizeInByte(),
        stream);
  }

  /**
   * Create an WebUploadFileItem for the file content upload. The returned WebUploadFileItem is
   * configured to execute the file content upload inside a queue write thread, when chunked file
   * content uploading shall be processed.
   *
   * @param fieldName The name of the field, the file content upload identifies a file within.
   * @param contentType The content type of the file to upload, provided by the file uploading
   *     client.
   * @param isFormField A flag that indicates, if the upload is from a form field.
   * @param fileName The original filename of the file content to upload.
   * @param request The current http servlet request.
   * @return The configured WebUploadFileItem instance for the file upload.
   */
  public WebUploadFileItem createWebUploadFileItemChunked(
      String fieldName,
      String contentType,
      boolean isFormField,
      String fileName,
      HttpServletRequest request) {
    // Depends on prepareFileContentChunkUploading having stored the chunk on this request earlier.
    // Otherwise IllegalStateException is thrown.
    var chunk = this.retrieveUploadableFileContentChunked(request);
    var stream =
        new MultiPurposeFileContentUploadOutputStream(
            chunk.getOfSize().getSizeInByte(),
            configManager.findValueInteger("dravanix.multipart.upload.queue.capacity"),
            configManager.findValueLong("dravanix.multipart.upload.operation.timeout.in.seconds"),
            taskExecutor,
            (outputStream) -> {
              final var watch = StopWatch.createStarted();
              final var result =
                  uploadFileContentChunkService.uploadFileContent(chunk, outputStream);
              if (Result.hasFailed(result)) {
                throw new FileContentChunkUploadException(Result.getFailure(result));
              }
              log.info(
                  "Chunked Upload helper thread started at {} and took {} ms",
                  watch.getStartTime(),
                  watch.getTime(TimeUnit.MILLISECONDS));
              return null;
            });
    return new WebUploadFileItem(
        fieldName,
        contentType,
        isFormField,
        fileName,
        -1,
        null,
        chunk.getOfSize().getSizeInByte(),
        stream);
  }

  /**
   * A missing offset, an offset overflowing long, and one rejected by ChunkOffset.from all end as
   * INVALID_CHUNK_OFFSET.
   */
  private ChunkOffset extractChunkOffset(HttpServletRequest request) {
    final var matcher = CHUNK_OFFSET_EXTRACTOR.matcher(request.getQueryString());
    if (matcher.find()) {
      final var chunkOffsetText =
          Optional.ofNullable(matcher.group(CHUNK_OFFSET_PARAMETER));
      if (chunkOffsetText.isPresent()) {
        try {
          return ChunkOffset.from(Long.parseLong(chunkOffsetText.get()))
              .getOrElseThrow(errors -> new NumberFormatException());
        } catch (NumberFormatException numberFormatException) {
          throw new FileContentChunkUploadException(FileContentChunkUploadError.INVALID_CHUNK_OFFSET, numberFormatException);
        }
      } else {
        throw new FileContentChunkUploadException(FileContentChunkUploadError.INVALID_CHUNK_OFFSET);
      }
    }
    throw new FileContentChunkUploadException(FileContentChunkUploadError.INVALID_CHUNK_OFFSET);
  }

  /**
   * A missing id or text that UUID.fromString rejects ends as INVALID_FILE_ID, e.g. "fileId=abc".
   */
  private FileId extractFileId(HttpServletRequest request) {
    final var matcher =
        FILE_ID_EXTRACTOR.matcher(Optional.ofNullable(request.getQueryString()).orElse(""));
    if (matcher.find()) {
      final var fileIdText = Optional.ofNullable(matcher.group(FILE_ID_PARAMETER));
      if (fileIdText.isPresent()) {
        try {
          return FileId.from(UUID.fromString(fileIdText.get()));
        } catch (IllegalArgumentException illegalArgumentException) {
          throw new FileContentUploadException(
              FileContentUploadError.INVALID_FILE_ID, illegalArgumentException);
        }
      } else {
        throw new FileContentUploadException(FileContentUploadError.INVALID_FILE_ID);
      }
    }
    throw new FileContentUploadException(FileContentUploadError.INVALID_FILE_ID);
  }

  /**
   * Check if the current http servlet request is a Dataroom specific file content upload request.
   *
   * @param request The current http servlet request.
   * @return {@code true} if the current http servlet request is a Dataroom specific file content
   *     upload request, {@code false} when it is not.
   */
  public boolean isDataroomDomainFileUploadRequest(HttpServletRequest request) {
    return request.getRequestURI().endsWith(DATAROOMS_UPLOADFILE_PATH);
  }

  /**
   * Check if the current http servlet request is a Dataroom specific file content upload in chunks
   * request.
   *
   * @param request The current http servlet request.
   * @return {@code true} if the current http servlet request is a Dataroom specific file content
   *     upload in chunks request, {@code false} when it is not.
   */
  public boolean isDataroomDomainFileUploadInChunksRequest(HttpServletRequest request) {
    return request.getRequestURI().endsWith(DATAROOMS_UPLOADFILE_IN_CHUNKS_PATH);
  }

  /**
   * Retrieve the maximum file size of one upload request.
   *
   * @return The maximum file size in bytes.
   */
  public long maxFileSize() {
    // 107374182400 = 100 × 1024 × 1024 × 1024 bytes.
    return 107374182400L;
  }

  /**
   * Prepares the file content chunk for uploading. This includes the check, if the chunk upload is
   * requested for the correct endpoint, i.e. the file is chunked. Furthermore, an authenticated
   * user is required.
   *
   * @param request The current http servlet request.
   */
  public void prepareFileContentChunkUploading(HttpServletRequest request) {
    // Authentication and file id failures raise FileContentUploadException even on this chunked
    // path.
    final var userId =
        this.retrieveAuthenticatedUser(request)
            .orElseThrow(
                () ->
                    new FileContentUploadException(
                        FileContentUploadError.NO_AUTHENTICATED_USER_FOUND));
    final var fileId = this.extractFileId(request);
    final var chunkInformation = determineChunkInformationService.determineChunkInformationForFile(fileId);
    // Checked before the offset is parsed. A non-chunked file gets the wrong-endpoint error even
    // when chunkOffset is missing.
    if (!chunkInformation.getIsChunked()) {
      throw new FileContentChunkUploadException(FileContentChunkUploadError.CALLING_WRONG_ENDPOINT_AS_FILE_IS_NOT_CHUNKED);
    }
    final var chunkOffset = this.extractChunkOffset(request);
    final var result =
        startFileContentChunkUploadingService.startChunkUploading(fileId, chunkOffset, userId);
    if (Result.hasSucceeded(result)) {
      // Stored for createWebUploadFileItemChunked, which reads it later in the same request.
      request.setAttribute(UPLOADABLE_FILE_CONTENT_CHUNK_ATTRIBUTE, Result.getSuccess(result));
    } else {
      throw new FileContentChunkUploadException(Result.getFailure(result));
    }
  }

  /**
   * Prepares the file content for uploading. This includes the check, if the upload is requested
   * for the correct endpoint, i.e. the file is not chunked, and the size check for end-to-end
   * encrypted datarooms. Furthermore, an authenticated user is required.
   *
   * @param request The current http servlet request.
   */
  public void prepareFileContentUploading(HttpServletRequest request) {
    var userId =
            this.retrieveAuthenticatedUser(request)
            .orElseThrow(
                () ->
                    new FileContentUploadException(
                        FileContentUploadError.NO_AUTHENTICATED_USER_FOUND));
    var fileId = this.extractFileId(request);
    // Runs before the chunk check, so a missing file or dataroom is reported from here first.
    var hasInvalidSize = this.checkFileSizeForE2eEncryptedUploads(fileId);
    if (OptionalError.hasFailed(hasInvalidSize)) {
      throw new FileContentUploadException(OptionalError.getFailure(hasInvalidSize));
    }
    var chunkInformation = determineChunkInformationService.determineChunkInformationForFile(fileId);
    if (chunkInformation.getIsChunked()) {
      throw new FileContentUploadException(FileContentUploadError.CALLING_WRONG_ENDPOINT_AS_FILE_IS_CHUNKED);
    }
    final var result =
        startFileContentUploadingService.startFileContentUploading(fileId, userId);
    if (Result.hasSucceeded(result)) {
      // Stored for createWebUploadFileItem, which reads it later in the same request.
      request.setAttribute(UPLOADABLE_FILE_CONTENT_ATTRIBUTE, Result.getSuccess(result));
    } else {
      throw new FileContentUploadException(Result.getFailure(result));
    }
  }

  private Optional<FileContentUploadError> checkFileSizeForE2eEncryptedUploads(FileId fileId) {
    var file = files.findById(fileId);
    if (file.isEmpty()) {
      return Optional.of(FileContentUploadError.FILE_COULD_NOT_BE_FOUND);
    }
    var dataroom = datarooms.findBy(file.get().getFileInformation().getParentId().getInDataroomId());
    if (dataroom.isEmpty()) {
      return Optional.of(FileContentUploadError.DATAROOM_COULD_NOT_BE_FOUND);
    }
    // The comparison is strict. A file of exactly 524,288,000 bytes is still accepted. Unencrypted
    // datarooms have no limit here.
    if (dataroom.get().isEncrypted() &&
    file.get().getFileInformation().getSize().getSizeInByte() > MAX_E2EE_UNCHUNKED_FILESIZE) {
      return Optional.of(FileContentUploadError.FILE_TOO_BIG_FOR_UNCHUNKED_E2EE_UPLOAD);
    }
    return Optional.empty();
  }

  /**
   * Empty when no user is authenticated. A user id that is not a valid UUID makes UUID.fromString
   * throw IllegalArgumentException.
   */
  private Optional<SecutransferUserId> retrieveAuthenticatedUser(HttpServletRequest request) {
    return authenticationRetriever
        .retrieveAuthenticatedUserUuid(request)
        .map(uuid -> SecutransferUserId.from(UUID.fromString(uuid)));
  }

  private UploadableFileContent retrieveUploadableFileContent(HttpServletRequest request) {
    return Optional.ofNullable(
            (UploadableFileContent) request.getAttribute(UPLOADABLE_FILE_CONTENT_ATTRIBUTE))
        .orElseThrow(
            () ->
                new IllegalStateException(
                    "Could not retrieve uploadable file content from current request!"));
  }

  private UploadableFileContentChunk retrieveUploadableFileContentChunked(
      HttpServletRequest request) {
    return Optional.ofNullable(
            (UploadableFileContentChunk)
                request.getAttribute(UPLOADABLE_FILE_CONTENT_CHUNK_ATTRIBUTE))
        .orElseThrow(
            () ->
                new IllegalStateException(
                    "Could not retrieve uploadable file content chunk from current request!"));
  }
}

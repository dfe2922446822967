/*
 * Offers the same header and error-response helpers for whole-file download endpoints, keyed on
 * FileContentDownloadError instead of the chunk error type.
 */
package com.dravanix.dataroom.domain.filecontent.application;

import com.dravanix.dataroom.domain.filecontent.model.FileContentDownloadError;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;

import java.nio.charset.StandardCharsets;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;
import org.springframework.web.util.UriUtils;

interface FileContentDownloadService {

  String CONTENT_DISPOSITION_HEADER_VALUE_TEMPLATE =
      "attachment; filename=\"%s\"; filename*=UTF-8''%s";

  default String createContentDisposition(FileSystemCompatibleName filename) {
    // Percent-encoding keeps quotes, spaces and non-ASCII characters out of the raw header value;
    // e.g. "Bericht ä.txt" yields "Bericht%20%C3%A4.txt" in both parameters.
    var encodedName = UriUtils.encode(filename.getName(), StandardCharsets.UTF_8);
    return CONTENT_DISPOSITION_HEADER_VALUE_TEMPLATE.formatted(encodedName, encodedName);
  }

  default ResponseEntity<StreamingResponseBody> createFileContentDownloadErrorResponse(
      FileContentDownloadError error) {
    ResponseEntity.HeadersBuilder<?> builder;
    // Missing content and content that is not downloadable yet both answer 404, so a client cannot
    // tell them apart by status. Only the downloader's lack of access gives 403, and errors that
    // are not listed become 500.
    builder =
            switch (error) {
              case FILE_CONTENT_NOT_ACCESSIBLE_FOR_DOWNLOADER -> ResponseEntity.status(
                      HttpStatus.FORBIDDEN);
              case FILE_CONTENT_NOT_DOWNLOADABLE_YET,
                      FILE_CONTENT_NOT_FOUND -> ResponseEntity.notFound();
              default -> ResponseEntity.internalServerError();
            };
    return builder.build();
  }
}

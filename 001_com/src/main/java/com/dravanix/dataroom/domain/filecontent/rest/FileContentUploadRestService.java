/*
 * Exposes two POST endpoints for dataroom file uploads, one single and one chunked. Each returns
 * 200 OK with an empty body and does not read the request.
 */
package com.dravanix.dataroom.domain.filecontent.rest;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class FileContentUploadRestService {

  @PostMapping("/datarooms/upload/file")
  public ResponseEntity<Void> handleMultipartRequest(HttpServletRequest ignoredRequest) {
    return ResponseEntity.ok().build();
  }

  /**
   * Gives the same response as the single-file endpoint; the two differ only by URL.
   */
  @PostMapping("/datarooms/upload/fileinchunks")
  public ResponseEntity<Void> handleChunkedMultipartRequest(HttpServletRequest ignoredRequest) {
    return ResponseEntity.ok().build();
  }
}

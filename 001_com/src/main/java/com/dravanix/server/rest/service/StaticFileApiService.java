/*
 * Serves a stored static file by name to any caller: the path segment is looked up through the
 * static file manager, the file's stored MIME type becomes the response content type, and its
 * bytes are streamed back as a download.
 */
package com.dravanix.server.rest.service;

import com.dravanix.model.IStaticFile;
import com.dravanix.server.manager.file.IStaticFileManager;

import java.io.ByteArrayInputStream;

import lombok.RequiredArgsConstructor;

import org.springframework.core.io.InputStreamResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/2/staticfile")
@RequiredArgsConstructor
public class StaticFileApiService {

  private final IStaticFileManager staticFileManager;

  @PreAuthorize("permitAll")
  @GetMapping("/{file}")
  public ResponseEntity<InputStreamResource> serveFile(@PathVariable("file") String fileName) {
    IStaticFile staticFile = staticFileManager.getStaticFileByName(fileName);
    // The MIME string is split on "/" into type and subtype, e.g. "image/png" gives ["image",
    // "png"], which then build the MediaType.
    String[] mimeTypeParts = staticFile.getMimeType().split("/");
    MediaType mediaType = new MediaType(mimeTypeParts[0], mimeTypeParts[1]);
    // A bare "attachment" Content-Disposition, with no filename, tells browsers to save the body
    // rather than display it inline.
    return ResponseEntity.ok()
        .contentType(mediaType)
        .header(HttpHeaders.CONTENT_DISPOSITION, "attachment")
        .body(new InputStreamResource(new ByteArrayInputStream(staticFile.getContent())));
  }
}

/*
 * Hooks file-upload preparation into Spring's standard multipart parsing. Before the request body
 * is resolved, the upload service checks whether the request is a whole-file or a chunked upload
 * and, if it is, prepares for it. Parsing then proceeds as usual.
 */
package com.dravanix.server.multipart.resolver;

import com.dravanix.dataroom.domain.filecontent.application.FileContentMultipartUploadService;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartException;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;

public class WebServletMultipartResolver extends StandardServletMultipartResolver {

   private final FileContentMultipartUploadService fileContentMultipartUploader;

   public WebServletMultipartResolver(FileContentMultipartUploadService fileContentMultipartUploadService) {

      this.fileContentMultipartUploader = fileContentMultipartUploadService;
   }

   @Override
   public MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) throws MultipartException {

      // The whole-file check runs first, so a request that matches both checks gets only
      // whole-file preparation.
      if (fileContentMultipartUploader.isDataroomDomainFileUploadRequest(request)) {
         fileContentMultipartUploader.prepareFileContentUploading(request);
      } else if (fileContentMultipartUploader.isDataroomDomainFileUploadInChunksRequest(request)) {
         fileContentMultipartUploader.prepareFileContentChunkUploading(request);
      }
      // Every request is delegated, whether or not it matched a check.
      return super.resolveMultipart(request);
   }
}

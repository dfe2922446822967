package com.dravanix.server.multipart;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.tomcat.util.http.fileupload.disk.DiskFileItem;

/**
 * File item whose content goes to the given output stream instead of memory or a disk file.
 */
public class WebUploadFileItem extends DiskFileItem {

  private final long size;
  private final OutputStream outputStream;

  public WebUploadFileItem(
      String fieldName,
      String contentType,
      boolean isFormField,
      String fileName,
      int sizeThreshold,
      File repository,
      long fileSize,
      OutputStream outputStream) {
    super(fieldName, contentType, isFormField, fileName, sizeThreshold, repository);
    this.size = fileSize;
    this.outputStream = outputStream;
  }

  @Override
  public OutputStream getOutputStream() {
    // Uploaded bytes are written here, not into a local buffer.
    return outputStream;
  }

  @Override
  public InputStream getInputStream() {
    // The content is not kept, so it cannot be read back.
    return InputStream.nullInputStream();
  }

  @Override
  public byte[] get() {
    // the content was piped to the storage, so only a placeholder text is returned
    return "I was piped through to the storage!".getBytes(Charset.forName(this.getDefaultCharset()));
  }

  @Override
  public boolean isInMemory() {
    // always handled by the written output stream
    return true;
  }

  @Override
  public void write(File file) throws Exception {
    // do not write to file
  }

  @Override
  public long getSize() {
    // Reports the declared file size, not the number of bytes actually received.
    return this.size;
  }
}

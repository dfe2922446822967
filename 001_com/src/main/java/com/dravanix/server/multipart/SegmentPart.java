/*
 * Multipart body part for Apache HttpClient that streams one stored segment: its filename is the
 * segment's storage slot UUID, its declared length is the segment length, and writeTo copies the
 * slot's bytes from the storage manager into the request output.
 */
package com.dravanix.server.multipart;

import com.dravanix.model.ISegment;
import com.dravanix.server.manager.storage.IStorageManager;

import java.io.IOException;
import java.io.OutputStream;

import lombok.RequiredArgsConstructor;

import org.apache.hc.client5.http.entity.mime.ContentBody;

@RequiredArgsConstructor
public class SegmentPart implements ContentBody {

  private final IStorageManager storageManager;
  private final ISegment segment;

  @Override
  public String getFilename() {
    return this.segment.getStorageSlotUuid();
  }

  @Override
  public String getMimeType() {
    return "multipart/form-data";
  }

  @Override
  public String getMediaType() {
    return "multipart/form-data";
  }

  @Override
  public String getSubType() {
    return null;
  }

  @Override
  public String getCharset() {
    return "ISO-8859-1";
  }

  @Override
  public long getContentLength() {
    return this.segment.getLength();
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    this.storageManager.read(this.segment.getStorageSlotUuid(), out);
    // Flushes so the copied segment bytes reach the request stream before writeTo returns.
    out.flush();
  }
}

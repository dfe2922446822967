/*
 * Ties a file on disk to the upload data of one client segment: transfer hash, position index,
 * upload ticket UUID, deliverable UUID and a content length. Lombok generates getters and
 * toString, and the IOException can only come from the superclass constructor taking the file.
 */
package com.dravanix.content;

import java.io.IOException;
import java.nio.file.Path;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class ClientSegmentContentReferenceImpl extends FileContentReference
    implements IClientSegmentContentReference {

  private static final long serialVersionUID = -3612013628479442076L;

  private final String transferHash;

  private final int index;

  private final String uploadTicketUuid;

  private final String deliverableUuid;

  private long contentLength;

  public ClientSegmentContentReferenceImpl(Path file, String transferHash, long contentLength,
      int index, String uploadTicketUuid, String deliverableUuid) throws IOException {
    super(file);
    this.transferHash = transferHash;
    this.index = index;
    this.uploadTicketUuid = uploadTicketUuid;
    this.deliverableUuid = deliverableUuid;
    // The content length comes from the caller and is not read from the file here.
    this.contentLength = contentLength;
  }

}

/*
 * Content reference that also carries a segment's transfer hash, length, index and upload
 * identifiers.
 */
package com.dravanix.content;

public interface IClientSegmentContentReference extends IContentReference {

  String getTransferHash();

  long getContentLength();

  int getIndex();

  String getUploadTicketUuid();

  String getDeliverableUuid();

}

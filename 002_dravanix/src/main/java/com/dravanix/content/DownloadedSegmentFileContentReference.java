/*
 * Copies an existing file content reference through the superclass constructor and tags the copy
 * with the UUID of the downloaded segment it came from.
 */
package com.dravanix.content;

import lombok.Getter;
import lombok.ToString;

@ToString
public class DownloadedSegmentFileContentReference extends FileContentReference {

  private static final long serialVersionUID = 5956092274784090679L;

  @Getter
  private final String segmentUuid;

  public DownloadedSegmentFileContentReference(FileContentReference ref, String segmentUuid) {
    super(ref);
    this.segmentUuid = segmentUuid;
  }

}

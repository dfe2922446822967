/*
 * Gathers segment content references into one MultiClientSegmentContentReference until their total
 * length passes a threshold. clear disposes the gathered references, unless
 * deleteReferencesOnClear is turned off, and then starts an empty batch.
 */
package com.dravanix.content;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class ContentReferenceCache {

  private final long minContentLength;

  @Getter
  private MultiClientSegmentContentReference multiClientSegmentContentReference;

  @Setter
  private boolean deleteReferencesOnClear = true;

  public ContentReferenceCache(long minContentLength) {
    super();
    this.minContentLength = minContentLength;
    multiClientSegmentContentReference = new MultiClientSegmentContentReference();
  }

  public void addContentReference(IClientSegmentContentReference segmentContentRefRef) {
    // Recreates the container if it is null, so adding never dereferences a missing list.
    if (multiClientSegmentContentReference == null) {
      multiClientSegmentContentReference = new MultiClientSegmentContentReference();
    }
    multiClientSegmentContentReference.addSegmentContentReference(segmentContentRefRef);
  }

  public void clear() {
    if (deleteReferencesOnClear && multiClientSegmentContentReference != null) {
      // Disposal is on by default; with the setter set to false, references are left for their
      // owner to dispose.
      multiClientSegmentContentReference.getSegmentContentReferences().forEach(c -> c.dispose());
    }
    // A fresh container replaces the old one whether or not disposal ran, so the cache is empty
    // after every clear.
    multiClientSegmentContentReference = new MultiClientSegmentContentReference();
  }

  public long getLength() {
    if (multiClientSegmentContentReference == null) {
      return 0;
    }
    return multiClientSegmentContentReference.getLength();
  }

  public int getSize() {
    return multiClientSegmentContentReference.getSize();
  }

  public boolean isMinLengthReached() {
    // The comparison is strict: with a minimum of 100, a length of 100 gives false and 101 gives
    // true.
    return getLength() > minContentLength;
  }

}

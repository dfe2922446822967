/*
 * Keeps segment content references in insertion order together with a running total of their
 * lengths, which ContentReferenceCache reads to decide when a batch is large enough.
 */
package com.dravanix.content;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

@ToString
public class MultiClientSegmentContentReference {

  @Getter
  private List<IClientSegmentContentReference> segmentContentReferences = new ArrayList<>();

  @Getter
  private long length;

  public void addSegmentContentReference(IClientSegmentContentReference segmentContentRef) {
    if (segmentContentReferences == null) {
      segmentContentReferences = new ArrayList<>();
    }
    // The total grows with each add: adding references of 10 and 30 bytes gives a length of 40.
    length += segmentContentRef.getLength();
    segmentContentReferences.add(segmentContentRef);
  }

  public int getSize() {
    if (segmentContentReferences == null) {
      return 0;
    }
    return segmentContentReferences.size();
  }

  /**
   * Removes the first element equal to the given reference.
   */
  public void remove(IClientSegmentContentReference ref) {
    segmentContentReferences.remove(ref);
  }

  public void remove(int i) {
    // The int argument selects List.remove by position, not by object, so this removes the element
    // at index i.
    segmentContentReferences.remove(i);
  }

}

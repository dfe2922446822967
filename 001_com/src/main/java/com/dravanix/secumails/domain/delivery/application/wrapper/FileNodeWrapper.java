package com.dravanix.secumails.domain.delivery.application.wrapper;

import com.dravanix.model.IFileNode;
import com.dravanix.model.ISegment;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.Attachment;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;

/**
 * Wrapper for list of IFileNodes which ensures that certain calculations like calculateTransferLength()
 * and getAttachments() are done consistently
 */
@AllArgsConstructor
public class FileNodeWrapper {
  private Collection<IFileNode> fileNodes;

  /**
   * Maps a list of IFileNodes to a stream of Attachments
   * @return stream of attachments linked to the parameterized IFileNodes
   */
  public Stream<Attachment> getAttachments() {
    // The stream is lazy. Nodes are mapped, and their segments summed, only when a terminal
    // operation runs.
    return fileNodes
      .stream()
      .map(node ->
        new Attachment(
          node.getUuid(),
          node.getName(),
          node.getContentLength(),
          calculateTransferLength(node.getSegments()),
          node.getTotalSegments()
        )
      );
  }

  /**
   * Calculates the total transfer size
   * @return transfer size
   */
  public static long calculateTransferLength(Set<ISegment> segments) {
    // For example, segments of 100 and 50 give 150, and an empty set gives 0.
    return segments.stream().mapToLong(ISegment::getLength).sum();
  }
}

/*
 * Lookup contract that resolves a file ID to its file node, and a segment ID to its segment.
 * Either may be absent.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.server.model.FileNode;
import com.dravanix.server.model.Segment;

import java.util.Optional;

public interface FileNodes {

    Optional<FileNode> retrieveCorrespondingFileNode(FileId standardChunkedFile);

    Optional<Segment> retrieveCorrespondingSegment(String segmentId);

}

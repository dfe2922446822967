package com.dravanix.model;

import java.util.Set;

/**
 * A file node whose content is stored in segments.
 */
public interface IFileNode extends INode, IAccessible, ICreationAware {

    long getContentLength();

    long getLastModified();

    long getLastUsage();

    void setLastUsage(long lastUsage);

    /**
     * The size of a single segment, in encryption blocks.
     */
    int getBlocksPerSegment();

    void setBlocksPerSegment(int blocksPerSegment);

    long getBytesCommitted();

    int getTotalSegments();

    Set<ISegment> getSegments();

    /**
     * Adds a stored segment to the file and counts its bytes as committed.
     */
    void commitSegment(ISegment segment);
}

package com.dravanix.model;

/**
 * A stored piece of a file's content.
 */
public interface ISegment extends IEntity {

    String getDeliverableUuid();

    int getSegmentIndex();

    /**
     * Length of the stored (encrypted) segment.
     */
    long getLength();

    /**
     * Length of the plain content of the segment.
     */
    long getContentLength();

    String getStorageSlotUuid();

    String getTransferHash();

    void setTransferHash(String transferHash);
}

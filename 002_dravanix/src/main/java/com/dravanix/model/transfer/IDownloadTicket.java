/*
 * Extends the transfer ticket with download progress. It keeps two positions, each as a
 * deliverable index plus a segment index: the one being downloaded and the one last committed. It
 * also holds the delivery UUID and the current deliverable UUID.
 */
package com.dravanix.model.transfer;

public interface IDownloadTicket extends ITransferTicket {

    // --Getter-/-Setter-Methods------------------------------------------------

    int getCurrentCommittedDeliverableIndex();

    void setCurrentCommittedDeliverableIndex(int currentCommittedDeliverableIndexValue);

    int getCurrentCommittedSegmentIndex();

    void setCurrentCommittedSegmentIndex(int currentCommittedSegmentIndexValue);

    int getCurrentDownloadDeliverableIndex();

    void setCurrentDownloadDeliverableIndex(int currentDownloadDeliverableIndexValue);

    String getCurrentDownloadDeliverableUuid();

    void setCurrentDownloadDeliverableUuid(String currentDeliveryUuidValue);

    int getCurrentDownloadSegmentIndex();

    void setCurrentDownloadSegmentIndex(int currentDownloadSegmentIndexValue);

    String getDeliveryUuid();

    void setDeliveryUuid(String deliveryUuidValue);

    /**
     * Committed and total segment counts have getters only, so callers read progress here but
     * cannot set it.
     */
    long getTotalCommittedSegments();

    long getTotalSegments();
}

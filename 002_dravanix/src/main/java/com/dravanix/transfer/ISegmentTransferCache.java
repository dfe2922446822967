package com.dravanix.transfer;

import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.ISegment;
import com.dravanix.model.transfer.ITransferTicket;

import java.util.List;
import java.util.Map;

/**
 * Caching data for segmented data transfers
 * 
 *
 */
public interface ISegmentTransferCache {

  /**
   * Adds the given {@link ISegment} to the cache
   */
  void addTransferSegment(ISegment segment) throws TransferException;

  /**
   * Performs a commit on the given segment (ie. join the segments and add resulting file to deliverable)
   */
  void commitTransferSegment(ITransferTicket ticket, ISegment segment) throws TransferException;

  /**
   * The authorized content length for segmented upload
   */
  long getAuthorizedContentLength();

  /**
   * The number of bytes committed
   */
  long getBytesCommitted();

  /**
   * The number of bytes in transfer
   */
  long getBytesInTransfer();

  /**
   * The commit threshold in bytes before committing segments
   */
  long getCommitThreshold();

  /**
   * Date of last action performed with this cache
   */
  long getLastActionDate();

  /**
   * Returns the segments of the cache grouped by deliverable id
   */
  Map<String, List<ISegment>> getSegmentsGroupedByDeliverable();

  /**
   * Returns list of unordered segments currently in cache
   */
  List<ISegment> getSegmentsInCache();

  /**
   * {@link ITransferTicket} uuid for transfer session
   */
  String getTransferTicketUuid();

  /**
   * Whether the cache needs to trigger cycles of segment joining
   */
  boolean isCommitRequired();

}

package com.dravanix.transfer;

import com.dravanix.exception.transfer.TransferCacheLockedException;

import java.util.Set;

/**
 * Manages the transfer caches
 * 
 *
 */
public interface ISegmentTransferCachePool {

  /**
   * Gets (and locks) a segment transfer cache for the given transfer ticket uuid
   */
  ISegmentTransferCache get(String entryUuid) throws TransferCacheLockedException;

  /**
   * Returns the transfer commit threshold
   */
  long getSegmentTransferCommitThreshold();

  /**
   * Returns the transfer ticket uuids for currently running transfers
   */
  Set<String> getTransferTicketUuids();

  /**
   * Removes and destroys a transfer cache for the given uuid
   */
  void remove(String entryId) throws TransferCacheLockedException;

  /**
   * Returns the transfer cache
   */
  void returnCache(ISegmentTransferCache cache);

  /**
   * Supplies the factory that builds a cache from a transfer ticket uuid and its content length.
   */
  void setTransferCacheFactory(ITransferCacheFactory factory);

}

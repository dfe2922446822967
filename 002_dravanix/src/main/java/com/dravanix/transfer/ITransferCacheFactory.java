package com.dravanix.transfer;

/**
 * Factory for creating segmented transfer caches
 * 
 *
 */
@FunctionalInterface
public interface ITransferCacheFactory {

  /**
   * Creates a new transfer cache for the given transfer ticket uuid and content length
   */
  ISegmentTransferCache createTransferCache(String transferTicketUuid, long contentLength);

}

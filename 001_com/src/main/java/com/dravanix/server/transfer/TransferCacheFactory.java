package com.dravanix.server.transfer;

import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.server.persistence.custom.ITransferTicketRepository;
import com.dravanix.transfer.ISegmentTransferCache;
import com.dravanix.transfer.ITransferCacheFactory;
import com.dravanix.util.Assert;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;

/**
 * @see ISegmentTransferCache
 */
@Log4j2
@Component
@AllArgsConstructor
public class TransferCacheFactory implements ITransferCacheFactory {

	private ITransferTicketRepository transferTicketRepository;

	/**
	 * Returns an instance of {@link ISegmentTransferCache}. To retrieve this element of the pool, provide the commit threshold fetched via
	 * {@link com.dravanix.transfer.ISegmentTransferCachePool#getSegmentTransferCommitThreshold()}.
	 *
	 * @param transferTicketUuid the uuid of the transfer ticket
	 * @param segmentTransferCommitThreshold the commit threshold of the transfer segment cache
	 *
	 * @return a valid and initialized transfer cache instance
	 */
	@Override
	public ISegmentTransferCache createTransferCache(String transferTicketUuid, long segmentTransferCommitThreshold) {
		Assert.notNullOrEmpty(transferTicketUuid, "Transfer ticket uuid must not be null or empty!");
		ITransferTicket transferTicket = this.transferTicketRepository.findByUuid(transferTicketUuid);
		// Both checks run before any cache exists, so the pool never lends a cache for an unknown
		// ticket.
		Assert.notNull(transferTicket, "No ticket found for given uuid " + transferTicketUuid);
		// states below 8 are not yet authorized
		if (transferTicket.getState() < 8) {
			// An unauthorized ticket gets no cache, and the exception reaches the pool's get,
			// which then records nothing as borrowed.
			throw new IllegalStateException(
				"Could not create transfer cache since transfer ticket [" + transferTicketUuid + "] is not yet authorized!");
		}
		log.info("Creating new segment transfer cache for ticket [{}] and threshold '{}'", transferTicketUuid, segmentTransferCommitThreshold);
		// The authorized length is copied once into a final field. Later changes on the ticket do
		// not reach this cache.
		return new SegmentTransferCache(transferTicket.getUuid(),
										transferTicket.getAuthorizedContentLength(),
										segmentTransferCommitThreshold);
	}
}

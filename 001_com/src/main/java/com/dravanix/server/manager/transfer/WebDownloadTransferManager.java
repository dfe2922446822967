package com.dravanix.server.manager.transfer;

import com.dravanix.exception.transfer.TransferCacheLockedException;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.manager.transfer.authorization.ITransferTicketAuthorizationVoter;
import com.dravanix.server.persistence.custom.ITransferTicketRepository;
import com.dravanix.server.transfer.ticket.ITransferTicketFactory;
import com.dravanix.transfer.ISegmentTransferCache;

import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;

/**
 * Default implementation of {@link IWebDownloadTransferManager}.
 */
@Log4j2
@Component("webDownloadTransferManager")
public class WebDownloadTransferManager extends DownloadTransferManager implements IWebDownloadTransferManager {

	/**
	 * Maximum number of retries when requesting the {@link ISegmentTransferCache} from the pool. Retries will be done, if an {@link
	 * TransferCacheLockedException} was thrown.
	 */
	private static final int MAX_TRANSFER_CACHE_REQUEST_RETRIES = 32;
	/**
	 * The time in milliseconds the manager waits between two requests of a new segment transfer cache, in case the {@link ISegmentTransferCache}
	 * is in use.
	 */
	private static final long SLEEP_TIME_BETWEEN_TRANSFER_CACHE_REQUESTS = 150L;

	public WebDownloadTransferManager(ITransferTicketRepository transferTicketRepository, IServerEventPublisher serverEventPublisher,
			List<ITransferTicketAuthorizationVoter> authVoters, List<ITransferTicketFactory> transferTicketFactories) {
		super(transferTicketRepository, serverEventPublisher, authVoters, transferTicketFactories);
	}

	/**
	 * A locked cache is requested up to 32 times, with a 150 ms sleep after each failed attempt
	 * except the last. A caller may therefore wait about 31 × 150 = 4650 ms before the lock
	 * exception propagates.
	 */
	@Override
	protected ISegmentTransferCache getSegmentTransferCacheFromPool(String transferTicketUuid) throws TransferCacheLockedException {
		// Initially set segmentTransferCache to null - no cache should be defined, if it was not found
		ISegmentTransferCache segmentTransferCache = null;
		int retries = 0;
		do {
			try {
				retries++;
				segmentTransferCache = super.getSegmentTransferCacheFromPool(transferTicketUuid);
			} catch (TransferCacheLockedException e) {
				log.debug("Failed to request locked cache object, retrying ...");
				// If max. retries are reached, rethrow exception
				if (retries >= MAX_TRANSFER_CACHE_REQUEST_RETRIES) {
					throw e;
				}
				// Try to sleep the thread. If sleeping failed, rethrow exception
				try {
					Thread.sleep(SLEEP_TIME_BETWEEN_TRANSFER_CACHE_REQUESTS);
				} catch (InterruptedException interruptedException) {
					// The interrupt flag is restored before the lock exception is rethrown, so
					// callers can still see the interruption.
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		}
		// If the cache was not aquired in the current cycle, repeat by running the loop again
		while (segmentTransferCache == null);
		return segmentTransferCache;
	}
}

/*
 * Lends out one segment transfer cache per ticket uuid at a time and takes it back afterwards. get
 * moves a cache from the idle map into the borrowed map, and when none exists it creates one
 * through the factory with a 20971520-byte commit threshold. A ticket whose cache is borrowed
 * counts as locked, so further get or remove calls for it throw TransferCacheLockedException.
 * returnCache moves the cache back to the idle map only if it is the instance currently borrowed
 * for that ticket. Every access to both maps synchronizes on the transferSegmentPool monitor.
 */
package com.dravanix.server.transfer;

import com.dravanix.exception.transfer.TransferCacheLockedException;
import com.dravanix.transfer.ISegmentTransferCache;
import com.dravanix.transfer.ISegmentTransferCachePool;
import com.dravanix.transfer.ITransferCacheFactory;
import com.dravanix.util.Assert;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Log4j2
@Component("transferCachePool")
public class SegmentTransferCachePool implements ISegmentTransferCachePool {

	/**
	 * 20 × 1024 × 1024 = 20971520 bytes.
	 */
	private static final long SEGMENT_TRANSFER_COMMIT_THRESHOLD = 20971520; // 20 MB
	private final Map<String, ISegmentTransferCache> transferSegmentPool;
	/**
	 * Caches currently lent out, keyed by ticket uuid. Having a key in this map is what marks a
	 * ticket as locked.
	 */
	private final Map<String, ISegmentTransferCache> borrowedSegmentTransferCaches;
	private ITransferCacheFactory transferCacheFactory;

	public SegmentTransferCachePool(final ITransferCacheFactory transferCacheFactory) {
		this.transferSegmentPool = new HashMap<>();
		this.borrowedSegmentTransferCaches = new HashMap<>();
		this.transferCacheFactory = transferCacheFactory;
	}

	@Override
	public ISegmentTransferCache get(String transferTicketUuid) throws TransferCacheLockedException {
		synchronized (this.transferSegmentPool) {
			final boolean isLocked = isCacheLocked(transferTicketUuid);
			log.debug("Requesting transfer cache for ticket [{}] (locked: {})", transferTicketUuid, isLocked);

			if (isLocked) {
				final String message = "Cannot load transfer cache since it is locked for ticket [" + transferTicketUuid +"]";
				throw new TransferCacheLockedException(message);
			}

			// Removing from the idle map means a cache is held in at most one of the two maps at a
			// time.
			ISegmentTransferCache transferCache = this.transferSegmentPool.remove(transferTicketUuid);
			if (transferCache == null) {
				// If the factory throws, nothing is recorded as borrowed and the ticket stays
				// unlocked.
				transferCache = this.transferCacheFactory.createTransferCache(transferTicketUuid,
					SEGMENT_TRANSFER_COMMIT_THRESHOLD);
				log.debug("Initializing segment transfer cache for ticket [{}]", transferTicketUuid);
			}

			log.info("Adding ticket [{}] to borrowed segment cache. Ticket is locked now.", transferTicketUuid);
			this.borrowedSegmentTransferCaches.put(transferTicketUuid, transferCache);

			return transferCache;
		}
	}

	@Override
	public long getSegmentTransferCommitThreshold() {
		return SEGMENT_TRANSFER_COMMIT_THRESHOLD;
	}

	@Override
	public Set<String> getTransferTicketUuids() {
		Set<String> result;
		// The result joins idle and borrowed tickets, taken as one snapshot under the lock.
		synchronized (this.transferSegmentPool) {
			result = new HashSet<>(this.transferSegmentPool.keySet()); // copy keySet. Otherwise ConcurrentModificationExceptions occur in future iterations.
			result.addAll(this.borrowedSegmentTransferCaches.keySet());
		}

		return Collections.unmodifiableSet(result);
	}

	private boolean isCacheLocked(String transferTicketUuid) {
		// A null uuid is never treated as locked.
		return transferTicketUuid != null && this.borrowedSegmentTransferCaches.containsKey(transferTicketUuid);
	}

	@Override
	public void remove(String transferTicketUuid) throws TransferCacheLockedException {
		Assert.notNullOrEmpty(transferTicketUuid, "Transfer ticket uuid may not be null or empty!");
		synchronized (this.transferSegmentPool) {
			log.info("Removing transfer ticket [{}] from segment cache pool", transferTicketUuid);
			final boolean isLocked = isCacheLocked(transferTicketUuid);
			if(isLocked){
				throw new TransferCacheLockedException("Cannot remove transfer cache because it is locked for ticket [" + transferTicketUuid +"]");
			}

			// Removing a uuid that has no idle cache only logs a warning and does not throw.
			ISegmentTransferCache removed = this.transferSegmentPool.remove(transferTicketUuid);

			if(removed == null) {
				log.warn("Can not remove transfer ticket [{}] from cache since it is not in segment pool (size: {})",
						transferTicketUuid, CollectionUtils.size(this.transferSegmentPool));
			}
		}
	}

	@Override
	public void returnCache(ISegmentTransferCache item) {
		Assert.notNull(item, "Cannot return null to this pool. Cache must never be null!");
		log.debug("returning ticket [{}] from borrowed cache",item.getTransferTicketUuid());

		synchronized (this.transferSegmentPool) {
			// The borrowed entry is removed first and put back below if it does not match. A wrong
			// or unborrowed item therefore leaves the real borrower's lock in place.
			ISegmentTransferCache borrowedCache = this.borrowedSegmentTransferCaches.remove(item.getTransferTicketUuid());
			log.debug("removed borrowed cache '{}' from transfer caches",borrowedCache);

			// When nothing was borrowed for that uuid, borrowedCache is null and equals returns
			// false, so the call only logs an error.
			if(!item.equals(borrowedCache)) {
				if(borrowedCache != null){
					log.warn("Putting back borrowed cache for ticket [{}]",borrowedCache.getTransferTicketUuid());
					this.borrowedSegmentTransferCaches.put(borrowedCache.getTransferTicketUuid(), borrowedCache);
				}

				log.error("Cannot return cache item '{}' since it has not been borrowed from pool currently.(Sizes: transferSegmentPool: #{}; borrowedSegmentTransferCaches: #{})",
					item,
					this.transferSegmentPool.size(),
					this.borrowedSegmentTransferCaches.size());
				return;
			}

			log.debug("Putting the cache item {} back to the pool", item);
			// Here borrowedCache equals item, so the instance that was lent out is the one put
			// back in the idle map.
			this.transferSegmentPool.put(item.getTransferTicketUuid(),borrowedCache);
		}
	}

	public void setTransferCacheFactory(final ITransferCacheFactory transferCacheFactory) {
		this.transferCacheFactory = transferCacheFactory;
	}
}

/*
 * Buffers the uploaded segments of one transfer ticket until they are committed to that ticket,
 * and keeps the byte counts that decide whether further uploads are allowed. bytesInTransfer
 * counts segments that were added but not yet committed, and bytesCommitted counts those the
 * ticket accepted. Their sum may never pass the authorized content length. Callers add segments
 * until isCommitRequired reports true; after that, adds fail until commits bring the in-transfer
 * bytes back below the threshold. Each add, commit or grouping call refreshes lastActionDate,
 * which callers can read through its getter.
 */
package com.dravanix.server.transfer;

import com.dravanix.exception.transfer.TransferException;
import com.dravanix.exception.transfer.TransferQuotaExceededException;
import com.dravanix.model.ISegment;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.transfer.ISegmentTransferCache;
import com.dravanix.util.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.ToString;
import lombok.extern.log4j.Log4j2;

/**
 * Not thread safe by itself; callers should guard access with a lock
 * such as {@link java.util.concurrent.locks.ReentrantLock}.
 */
@Log4j2
@ToString
public class SegmentTransferCache implements ISegmentTransferCache {
	/**
	 * Each list call is synchronized on its own, but the byte counters beside the list are plain
	 * fields, so compound updates still depend on the caller's lock.
	 */
	private final List<ISegment> segmentCache;
	@Getter private long bytesInTransfer;
	@Getter private final long authorizedContentLength;
	@Getter private final String transferTicketUuid;
	@Getter private long bytesCommitted;
	@Getter private final long commitThreshold;
	/**
	 * Epoch milliseconds of the latest add, commit or grouping call. It starts at construction
	 * time.
	 */
	@Getter private long lastActionDate;

	/**
	 * @see com.dravanix.server.transfer.TransferCacheFactory#createTransferCache(String, long)
	 */
	public SegmentTransferCache(String transferTicketUuid, long authorizedContentLength, long commitThreshold) {
		this.segmentCache = Collections.synchronizedList(new ArrayList<>());
		this.lastActionDate = System.currentTimeMillis();
		this.transferTicketUuid = transferTicketUuid;
		this.authorizedContentLength = authorizedContentLength;
		this.commitThreshold = commitThreshold;
	}

	@Override
	public void addTransferSegment(final ISegment transferSegment) throws TransferException {
		updateLastActionDate();
		// The quota is checked before the commit rule, so a segment that would overshoot the
		// authorized length reports the quota error even when a commit is also due.
		checkAuthorizedContentLengthNotReached(transferSegment);
		if(isCommitRequired()){
			throw new TransferException("Commit of transfer segment cache is required before adding new segment to it!");
		}
		this.segmentCache.add(transferSegment);
		long segmentLen = transferSegment.getContentLength();
		this.bytesInTransfer += segmentLen;
		log.debug("Added segment [{} bytes] to transfer cache of ticket [{}]", segmentLen, this.transferTicketUuid);
	}

	private void checkAuthorizedContentLengthNotReached(ISegment transferSegment) throws TransferQuotaExceededException {
		// Example: authorized 100, committed 40 and in transfer 50, plus a 20-byte segment, give
		// 110. That exceeds 100, so the segment is rejected. A 10-byte segment gives exactly 100
		// and is accepted.
		long requiredContentLength = this.bytesInTransfer + this.bytesCommitted + transferSegment.getContentLength();
		if(requiredContentLength > this.authorizedContentLength){
			throw new TransferQuotaExceededException("The authorized length of ["
													 + FileUtil.bytesToString(this.authorizedContentLength,false)
													 + "] was exceeded. No further segment transfers accepted!",
													 this.authorizedContentLength,
													 requiredContentLength);
		}
	}

	@Override
	public void commitTransferSegment(final ITransferTicket transferTicket, final ISegment transferSegment)
			throws TransferException {
		updateLastActionDate();
		String currentTicketUuid = transferTicket.getUuid();
		log.debug("Committing transfer segment [{}] to ticket [{}]", transferSegment.getUuid(), currentTicketUuid);

		// A mismatched ticket is rejected before any commit is attempted, and the cache keeps its
		// state apart from lastActionDate.
		if(!this.transferTicketUuid.equals(currentTicketUuid)){
			throw new IllegalArgumentException("Ticket with uuid ["+currentTicketUuid+"] doesn't fit to transfer segment cache which " +
											   "is responsible for the transfer ticket with uuid["+this.transferTicketUuid+"]!");
		}
		// committed tells the finally block whether the ticket accepted the segment, so a failed
		// commit can take the segment's bytes out of the in-transfer count there.
		boolean committed = false;
		try {
			transferTicket.commitTransferSegment(transferSegment);
			committed = true;
		} finally {
			// Remove the segment from the cache even if the commit failed
			log.debug("Removing segment [{}] from segment cache of ticket [{}]", transferSegment.getUuid(), currentTicketUuid);
			this.segmentCache.remove(transferSegment);
			if(!committed){
				// The dropped segment's bytes no longer count as in transfer.
				this.bytesInTransfer -= transferSegment.getContentLength();
			}
		}

		// These lines are reached only after a successful commit. The length moves from
		// in-transfer to committed, so the sum stays the same. A failed commit throws out of the
		// finally block above, so these lines do not run.
		this.bytesCommitted += transferSegment.getContentLength();
		this.bytesInTransfer -= transferSegment.getContentLength();
	}

	@Override
	public Map<String, List<ISegment>> getSegmentsGroupedByDeliverable() {
		updateLastActionDate();
		if(this.segmentCache.isEmpty()){
			return Collections.emptyMap();
		}
		Map<String, List<ISegment>> result = new HashMap<>(this.segmentCache.size());
		Comparator<ISegment> segmentIndexComparator = Comparator.comparingInt(ISegment::getSegmentIndex);
		for (ISegment segment : this.segmentCache) {
			// Each deliverable's list is sorted again after every insertion, so it ends in
			// ascending segment index order. For example, segments d1#2, d2#0 and d1#0 give d1 →
			// [0, 2] and d2 → [0].
			List<ISegment> deliverableSegmentList = result.computeIfAbsent(segment.getDeliverableUuid(), k -> new LinkedList<>());
			deliverableSegmentList.add(segment);
			deliverableSegmentList.sort(segmentIndexComparator);
			result.put(segment.getDeliverableUuid(), deliverableSegmentList);
		}
		// Only the map is wrapped. The per-deliverable lists inside it are ordinary LinkedLists.
		return Collections.unmodifiableMap(result);
	}

	@Override
	public List<ISegment> getSegmentsInCache() {
		// Returns a read-only view, not a copy, so it reflects segments added or removed
		// afterwards.
		return Collections.unmodifiableList(this.segmentCache);
	}

	@Override
	public String getTransferTicketUuid() {
		return this.transferTicketUuid;
	}

	private void updateLastActionDate() {
		this.lastActionDate = System.currentTimeMillis();
	}

	@Override
	public boolean isCommitRequired() {
		// With a threshold of 20971520, having exactly 20971520 bytes in transfer already requires
		// a commit.
		boolean exceedsThreshold = this.bytesInTransfer >= this.commitThreshold;
		if(exceedsThreshold)
			log.debug("Bytes in transfer '{}' exceeded commit threshold of '{}'",this.bytesInTransfer,this.commitThreshold);

		// Equality, not greater-than, is tested. The quota check in addTransferSegment keeps the
		// sum from passing the authorized length, so reaching it exactly means the whole
		// authorized content is present.
		boolean exceedsMaxContentLength = (this.bytesInTransfer + this.bytesCommitted == getAuthorizedContentLength());
		if(exceedsMaxContentLength)
			log.debug("Authorized content length reached for bytes in transfer '{}' and bytes committed '{}'",this.bytesInTransfer,this.bytesCommitted);

		return exceedsThreshold || exceedsMaxContentLength;
	}
}

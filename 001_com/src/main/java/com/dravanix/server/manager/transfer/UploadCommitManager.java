/*
 * Commits uploaded segments in two steps per segment: the segment's storage slot is committed in
 * the storage manager with its transfer hash, then the segment is committed to its file node. The
 * batch method walks a segment transfer cache grouped by deliverable uuid. It resolves each
 * deliverable and rejects a segment whose deliverable and index already exist. Storage failures
 * are collected and thrown together at the end. After each segment, the segment is recorded in the
 * cache against the upload ticket. The single-segment method does the same two steps for a node
 * the caller already has. All dependencies arrive through setters.
 */
package com.dravanix.server.manager.transfer;

import com.dravanix.exception.transfer.MultiSegmentCommitException;
import com.dravanix.exception.transfer.SegmentCommitException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IFileNode;
import com.dravanix.model.ISegment;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.server.persistence.misc.ISegmentRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.server.persistence.ticket.IUploadTicketRepository;
import com.dravanix.storage.StorageContentReference;
import com.dravanix.storage.exception.StorageCommitException;
import com.dravanix.transfer.ISegmentTransferCache;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Default implementation of {@link IUploadCommitManager}.
 */
@Log4j2
@Component
public class UploadCommitManager implements IUploadCommitManager {

	private IStorageManager storageManager;
	/**
	 * Used only to reload the upload ticket that each committed segment is recorded against.
	 */
	private IUploadTicketRepository uploadTicketRepository;
	private IFileNodeRepository fileNodeRepository;
	private ISegmentRepository segmentRepository;

	@Autowired
	public void setFileNodeRepository(IFileNodeRepository fileNodeRepository) {
		this.fileNodeRepository = fileNodeRepository;
	}

	@Autowired
	public void setSegmentRepository(ISegmentRepository segmentRepository) {
		this.segmentRepository = segmentRepository;
	}

	@Autowired
	public void setStorageManager(@Qualifier("storageManager") IStorageManager storageManager) {
		this.storageManager = storageManager;
	}

	@Override
	@Transactional
	public void commitSegmentTransfer(ISegmentTransferCache segmentTransferCache) throws TransferException {
		Set<Map.Entry<String, List<ISegment>>> segmentsByDeliverableSet = segmentTransferCache.getSegmentsGroupedByDeliverable().entrySet();
		String transferTicketUuid = segmentTransferCache.getTransferTicketUuid();
		log.info("Committing transfer ticket [{}] to transfer cache", transferTicketUuid);

		// Storage failures are collected here instead of thrown at once, so the remaining segments
		// are still committed and recorded.
		List<SegmentCommitException> suppressedExceptions = new LinkedList<>();

		for (Map.Entry<String, List<ISegment>> entry : segmentsByDeliverableSet) {
			String deliverableUuid = entry.getKey();
			List<ISegment> segments = entry.getValue();

			// A missing deliverable throws a TransferException that is not caught in this method,
			// so every later deliverable and segment is skipped.
			IFileNode deliverable = this.doFindDeliverable(deliverableUuid);
			for (ISegment segment : segments) {
				// A duplicate deliverable/index pair also throws a plain TransferException past
				// the catch below, aborting the whole batch and not just this segment.
				this.doMakeSureSegmentNotExists(segment);
				try {
					this.doCommitToStorage(segment);
					// Runs only after the storage commit succeeded, so a segment that failed in
					// storage is never attached to the file node.
					deliverable.commitSegment(segment);
				} catch (SegmentCommitException ex) {
					log.warn("Due committing segment to storage a problem occurred. Exception is thrown later.", ex);
					suppressedExceptions.add(ex);
				}
				// The ticket is looked up again for every segment. If it is missing, this is only
				// logged, and the cache still receives the segment with a null ticket.
				IUploadTicket transferTicket = this.uploadTicketRepository.findByUuid(transferTicketUuid);
				if (transferTicket == null) {
					log.error("Can not find ticket [{}]", transferTicketUuid);
				}
				// Reached whether or not the storage commit failed, so failed segments are
				// recorded in the cache as well.
				segmentTransferCache.commitTransferSegment(transferTicket, segment);
			}
		}

		// Example: if two of five segments fail in storage, the other three are committed and the
		// thrown exception carries the two failures.
		if (!suppressedExceptions.isEmpty()) {
			throw new MultiSegmentCommitException(suppressedExceptions);
		}
	}

	@Override
	@Transactional
	public void commitSegmentTransfer(IFileNode fileNode, ISegment segment) throws SegmentCommitException {
		// Storage comes first, so when it throws, the file node is left unchanged and the
		// SegmentCommitException reaches the caller directly.
		this.doCommitToStorage(segment);
		fileNode.commitSegment(segment);
		log.debug("Committing segment [{}] to storage and filenode [{}]", segment.getUuid(), fileNode.getUuid());
	}


	// ####################################################################
	// PRIVATE METHODS
	// ####################################################################

	/**
	 * Commits the content of the segment to the storage bin.
	 *
	 * @param segment The {@link ISegment} containing the data.
	 * @throws SegmentCommitException If an error occurs.
	 */
	private void doCommitToStorage(ISegment segment) throws SegmentCommitException {
		log.debug("Committing segment [{}] to storage", segment.getUuid());
		// The segment holds only a slot uuid; the storage manager turns it into the content
		// reference that is committed.
		StorageContentReference reference = this.storageManager.resolveContentReference(segment.getStorageSlotUuid());
		try {
			this.storageManager.commit(reference, segment.getTransferHash());
			log.debug("Committed segment [index: {}] to storage reference ({})", segment.getSegmentIndex(), reference);
		} catch (StorageCommitException ex) {
			// The deliverable uuid, segment index and segment uuid are carried on the exception so
			// the batch caller can report which segment failed.
			throw new SegmentCommitException(
					"Could not commit segment [" + segment.getSegmentIndex() + "] for deliverable [" + segment.getDeliverableUuid() + "]!",
					ex, segment.getDeliverableUuid(), segment.getSegmentIndex(), segment.getUuid());
		}
	}

	/**
	 * Finds the given deliverable by a unique identification key.
	 *
	 * @param deliverableUuid The uuid of the deliverable.
	 * @return The found {@link IFileNode}.
	 * @throws TransferException Thrown if no deliverable was found with the given uuid.
	 */
	private IFileNode doFindDeliverable(String deliverableUuid) throws TransferException {
		IFileNode deliverable = this.fileNodeRepository.findByUuid(deliverableUuid);
		if (deliverable == null) {
			throw new TransferException(
					"Deliverable with uuid [" + deliverableUuid + "] doesn't exist!"
			);
		}
		return deliverable;
	}

	/**
	 * Checks if the {@link ISegment} exists concerning the deliverableUuid and the segmentIndex.
	 *
	 * @param segment The {@link ISegment} which should not exist.
	 * @throws TransferException Thrown if the {@link ISegment} to persist already exists.
	 */
	private void doMakeSureSegmentNotExists(ISegment segment) throws TransferException {
		// Uniqueness is per deliverable and index, so the same index under a different deliverable
		// passes.
		if (segmentRepository.existsByDeliverableUuidAndSegmentIndex(segment.getDeliverableUuid(), segment.getSegmentIndex())) {
			throw new TransferException(
					"Could not add segment to database: "
							+ "Segment with index [" + segment.getSegmentIndex() + "] already exists for deliverable [" + segment
							.getDeliverableUuid() + "]!"
			);
		}
	}

	@Autowired
	public void setUploadTicketRepository(IUploadTicketRepository uploadTicketRepository) {
		this.uploadTicketRepository = uploadTicketRepository;
	}
}

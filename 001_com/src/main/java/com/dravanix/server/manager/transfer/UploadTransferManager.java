/*
 * Upload side of the transfer managers: it overrides hooks of BaseTransferManager to add upload
 * behavior. Before a commit, the ticket's segment transfer cache is borrowed from the pool and
 * handed to the commit manager, then returned. For a reloaded ticket at state 8 or higher with
 * zero authorized content, empty file nodes are set to state 3. After a commit, an upload-finished
 * event is published for upload tickets. The bytes still in transfer for one deliverable are
 * summed from the segments in the borrowed cache. Only non-submit tickets have their sender
 * checked against the logged-in user.
 */
package com.dravanix.server.manager.transfer;

import com.dravanix.exception.transfer.TransferCacheLockedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.Event;
import com.dravanix.model.ISegment;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.ISubmitTicket;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.server.event.UploadServerEvent;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.manager.transfer.authorization.ITransferTicketAuthorizationVoter;
import com.dravanix.server.model.EventBaseData;
import com.dravanix.server.persistence.custom.ITransferTicketRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.server.transfer.ticket.ITransferTicketFactory;
import com.dravanix.transfer.ISegmentTransferCache;
import com.dravanix.util.Assert;
import com.dravanix.util.StringUtil;

import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Default implementation of {@link IUploadTransferManager}.
 */
@Log4j2
@Component
public class UploadTransferManager extends BaseTransferManager implements IUploadTransferManager {

	private IUploadCommitManager uploadCommitManager;
	private IFileNodeRepository fileNodeRepository;
	/**
	 * Kept here and filled by the overriding setter; handleAfterCommit publishes through this
	 * field.
	 */
	private IServerEventPublisher serverEventPublisher;

	public UploadTransferManager(ITransferTicketRepository transferTicketRepository, IServerEventPublisher serverEventPublisher,
			List<ITransferTicketAuthorizationVoter> authVoters, List<ITransferTicketFactory> transferTicketFactories) {
		super(transferTicketRepository, serverEventPublisher, authVoters, transferTicketFactories);
	}

	@Autowired
	public void setFileNodeRepository(IFileNodeRepository fileNodeRepository) {
		this.fileNodeRepository = fileNodeRepository;
	}

	@Override
	@Transactional
	public void commitSegmentUpload(String transferTicketUuid) throws TransferException {
		// Starts as null so the finally block still has a value to hand back if borrowing throws
		// before assignment.
		ISegmentTransferCache segmentTransferCache = null;
		try {
			segmentTransferCache = this.getSegmentTransferCacheFromPool(transferTicketUuid);
			log.debug("Committing segment upload for ticket [{}]", transferTicketUuid);
			this.commitSegmentUpload(segmentTransferCache);
		} finally {
			// Runs in finally, so the cache goes back to the pool even when the commit throws.
			this.returnSegmentTransferCacheToPool(segmentTransferCache);
			log.debug("Committing segment upload finished for ticket [{}]", transferTicketUuid);
		}
	}


	// ####################################################################
	// PRIVATE METHODS
	// ####################################################################

	/**
	 * Commits segment uploads to storage.
	 *
	 * @param segmentTransferCache The {@link ISegmentTransferCache} to commit to storage.
	 * @throws TransferException If an error occurs.
	 */
	private void commitSegmentUpload(ISegmentTransferCache segmentTransferCache) throws TransferException {
		log.debug("Committing segment transfer to cache");
		this.uploadCommitManager.commitSegmentTransfer(segmentTransferCache);
	}


	// ####################################################################
	// OVERRIDDEN METHODS
	// ####################################################################

	@Override
	protected ITransferTicket doFindTransferTicketFromPersistenceLayer(String transferTicketUuid) {
		return this.transferTicketRepository.findByUuid(transferTicketUuid);
	}

	@Override
	public long getBytesInTransferForDeliverable(String transferTicketUuid, String deliverableUuid) throws TransferCacheLockedException {
		// Only the ticket uuid is checked; the deliverable uuid is used as given.
		Assert.notNullOrEmpty(transferTicketUuid, "Transfer ticket uuid must not be null or empty!");
		ISegmentTransferCache segmentTransferCache = null;
		try {
			log.info("Borrowing ticket [{}] of deliverable [{}] from cache to calculate bytes ins transfer", transferTicketUuid, deliverableUuid);
			segmentTransferCache = this.getSegmentTransferCacheFromPool(transferTicketUuid);
			// A ticket without a cache in the pool counts as zero bytes rather than an error.
			if (segmentTransferCache == null) {
				log.info("Cache was no defined yet, setting bytes to zero.");
				return 0;
			}
			List<ISegment> segmentList = segmentTransferCache.getSegmentsInCache();

			if (segmentList == null) {
				log.info("Found no segments for ticket [{}]", transferTicketUuid);
				return 0;
			}

			// Example: cached segments of 100 and 250 bytes for deliverable A and 400 bytes for B
			// give 350 when A is asked for.
			long bytes = segmentList.stream().filter(s -> s.getDeliverableUuid().equals(deliverableUuid)).mapToLong(ISegment::getContentLength)
					.sum();
			log.debug("Found {} bytes in transfer for ticket [{}] of deliverable [{}]", bytes, transferTicketUuid, deliverableUuid);
			return bytes;
		} finally {
			// Also runs after the early returns of zero, so the borrowed cache is always handed
			// back.
			this.returnSegmentTransferCacheToPool(segmentTransferCache);
		}
	}

	@Override
	protected void handleAfterCommit(String transferTicketUuid, ITransferTicket transferTicket) {
		IUploadTicket uploadTicket;

		// Only send events for upload tickets
		if (transferTicket instanceof IUploadTicket) {
			uploadTicket = (IUploadTicket) transferTicket;
			// With no logged-in user, the event is still sent, with a null user and "N/A" as the
			// address.
			IUser user = this.loggedInUserRetriever.retrieveLoggedInUser().orElse(null);
			String userAddress = user != null ? user.getAddress() : "N/A";
			String payload = "User '" + userAddress + "' has finished upload with ticket uuid [" + uploadTicket.getUuid() + "]. Committed bytes: "
					+ uploadTicket.getBytesCommitted();
			Event type = Event.UPLOADFINISHED;
			EventBaseData baseData = EventBaseData.build(user, (ServletRequestAttributes) RequestContextHolder.getRequestAttributes());
			UploadServerEvent event = new UploadServerEvent(payload, type, baseData, uploadTicket);
			this.serverEventPublisher.publishEvent(event);
		}
	}

	@Override
	protected void handleBeforeCommit(String transferTicketUuid) throws TransferException {
		// Segments are committed first; a TransferException from that step propagates and skips
		// the file-node state update below.
		this.commitSegmentUpload(transferTicketUuid);
		ITransferTicket transferTicket = this.doFindTransferTicketFromPersistenceLayer(transferTicketUuid);
		// A ticket that cannot be reloaded is skipped; the node update applies only at state 8 or
		// higher.
		if (transferTicket != null && transferTicket.getState() >= 8) {
			// Only when the authorized content length is exactly zero. Each file uuid is looked up
			// again, and only nodes whose content length is zero are set to state 3.
			if (transferTicket.getAuthorizedContentLength() == 0) {
				// For transfers without authorized content, set all file nodes of the ticket that have no content to state 3
				transferTicket.getFileUuids().stream().map(fileUuid -> this.fileNodeRepository.findByUuid(fileUuid))
						.filter(fileNode -> fileNode.getContentLength() == 0).forEach(fileNode -> fileNode.setState(3));
			}
		}

	}

	@Override
	@Autowired
	public void setServerEventPublisher(@Qualifier("serverEventPublisher") IServerEventPublisher serverEventPublisher) {
		this.serverEventPublisher = serverEventPublisher;
	}

	@Autowired
	public void setUploadCommitManager(@Qualifier("uploadCommitManager") IUploadCommitManager uploadCommitManager) {
		this.uploadCommitManager = uploadCommitManager;
	}

	/**
	 * Verifies, that the logged in {@link IUser} is the sender of the given ticket. Submit tickets are not checked.
	 *
	 * @param transferTicket The {@link ITransferTicket} to check.
	 * @throws TransferException If the user is not the sender of this ticket.
	 */
	@Override
	protected void verifyLoggedInUser(ITransferTicket transferTicket) throws TransferException {
		// Tickets whose class is an ISubmitTicket skip the sender check entirely.
		if (!ISubmitTicket.class.isAssignableFrom(transferTicket.getClass())) {
			IUser user = this.loggedInUserRetriever.retrieveLoggedInUser().orElse(null);
			log.debug("verifying logged in user {} for upload of ticket [{}]", StringUtil.createUserLogIdentifier(user), transferTicket.getUuid());
			// Matching relies on the sender's equals. Under the equals contract, a non-null sender
			// never equals null, so a request without a logged-in user is rejected too.
			if (!transferTicket.getSender().equals(user)) {
				throw new TransferException(
						"User " + StringUtil.createUserLogIdentifier(user) + " is not allowed to use upload ticket [" + transferTicket.getUuid()
								+ "] "
								+ "since he is not the sender!");
			}
		}
	}
}

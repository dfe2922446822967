package com.dravanix.server.manager.transfer;

import com.dravanix.exception.transfer.TransferCacheLockedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.ISegment;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.notification.domain.notification.application.NotifyAboutDownloadCommittedService;
import com.dravanix.server.event.DownloadFinishedServerEvent;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.manager.transfer.authorization.ITransferTicketAuthorizationVoter;
import com.dravanix.server.model.EventBaseData;
import com.dravanix.server.multipart.SegmentPart;
import com.dravanix.server.persistence.custom.ITransferTicketRepository;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;
import com.dravanix.server.persistence.misc.ISegmentRepository;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.server.persistence.ticket.IDownloadTicketRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.server.transfer.ticket.ITransferTicketFactory;
import com.dravanix.transfer.ISegmentTransferCache;
import com.dravanix.util.Assert;
import com.dravanix.util.SecurityUtil;
import com.dravanix.util.StringUtil;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import lombok.extern.log4j.Log4j2;
import lombok.val;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.HttpEntity;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.MimeTypeUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Download side of the transfer manager. It borrows the per-ticket segment cache from the pool,
 * fills it by walking the ticket's file list, streams it as multipart and reacts to commits. Every
 * borrow is paired with a return in a finally block.
 */
@Log4j2
@Component("downloadTransferManager")
public class DownloadTransferManager extends BaseTransferManager implements IDownloadTransferManager {

	private IDownloadCommitManager downloadCommitManager;

	private IDeliveryRepository deliveryRepository;
	private ISegmentRepository segmentRepository;
	private IDownloadTicketRepository downloadTicketRepository;
	private IUserRepository userRepository;
	private IFileNodeRepository fileNodeRepository;
	private IDeliveryShareRepository deliveryShareRepository;
	private NotifyAboutDownloadCommittedService notifyAboutDownloadCommittedService;

	public DownloadTransferManager(ITransferTicketRepository transferTicketRepository,
	                               IServerEventPublisher serverEventPublisher,
	                               List<ITransferTicketAuthorizationVoter> authVoters,
	                               List<ITransferTicketFactory> transferTicketFactories) {
		super(transferTicketRepository, serverEventPublisher, authVoters, transferTicketFactories);
	}

	@Autowired
	public void setDeliveryRepository(IDeliveryRepository deliveryRepository) {
		this.deliveryRepository = deliveryRepository;
	}

	@Autowired
	public void setDeliveryShareRepository(IDeliveryShareRepository deliveryShareRepository) {
		this.deliveryShareRepository = deliveryShareRepository;
	}

	@Autowired
	public void setDownloadCommitManager(
		@Qualifier("downloadCommitManager") IDownloadCommitManager downloadCommitManager) {
		this.downloadCommitManager = downloadCommitManager;
	}

	@Autowired
	public void setDownloadTicketRepository(IDownloadTicketRepository downloadTicketRepository) {
		this.downloadTicketRepository = downloadTicketRepository;
	}

	@Autowired
	public void setFileNodeRepository(IFileNodeRepository fileNodeRepository) {
		this.fileNodeRepository = fileNodeRepository;
	}

	@Transactional
	@Override
	public void commitSegmentDownload(String transferTicketUuid, Map<String, String> segmentUuidTransferHashMapping)
		throws TransferException {
		// Stays null if borrowing from the pool throws, so the finally block then hands null back.
		ISegmentTransferCache cache = null;
		try {
			cache = getSegmentTransferCacheFromPool(transferTicketUuid);
			downloadCommitManager.commitSegmentTransfer(cache, segmentUuidTransferHashMapping);
		} finally {
			returnSegmentTransferCacheToPool(cache);
		}
	}

	protected IFileNode doFindFileNodeByUuid(String fileUuid) {
		return fileNodeRepository.findByUuid(fileUuid);
	}

	protected ISegment doFindSegmentByDeliverableUuidAndSegmentIndex(String deliverableUuid, int segmentIndex) {
		return segmentRepository.findByDeliverableUuidAndSegmentIndex(deliverableUuid, segmentIndex);
	}

	@Override
	protected ITransferTicket doFindTransferTicketFromPersistenceLayer(String transferTicketUuid) {
		return transferTicketRepository.findByUuid(transferTicketUuid);
	}

	/**
	 * Notifies the delivery's creator, looked up by the createdBy uuid, but only when that user
	 * holds ROLE_SENDER.
	 */
	protected void doSendDownloadCommittedNotification(final IDelivery delivery,
	                                                   final IDownloadTicket ticket) {
		// We get the sender of the delivery
		String createdBy = delivery.getCreatedBy();
		// having the uuid of the sender, we can fetch the user and the address
		IUser user = userRepository.findByUuid(createdBy);

		if (SecurityUtil.isUserInRole(user, "ROLE_SENDER")) {
			log.info("Preparing download notification for delivery [{}] to '{}'", delivery.getUuid(), user.getAddress());
			IDeliveryShare share = deliveryShareRepository.findByDeliveryUuid(delivery.getUuid());
			notifyAboutDownloadCommittedService.notifyAboutDownloadCommitted(delivery, share, ticket);
		} else {
			// The lookup by createdBy may find no user, so the address is guarded here.
			String userAddress = user == null ? "n/a" : user.getAddress();
			log.info("Skipping download notification to '{}' for delivery [{}]", userAddress, delivery.getUuid());
		}
	}

	/**
	 * Adds segments until the cache asks for a commit or the ticket runs out of segments. Each
	 * walkNextSegment call moves the ticket's indices forward, so the ticket reflects the last
	 * segment cached.
	 */
	private void fillSegmentCache(final ISegmentTransferCache cache,
	                              final IDownloadTicket ticket)
		throws TransferException {
		while (!cache.isCommitRequired()) {
			ISegment segment = walkNextSegment(ticket);
			if (segment == null) {
				break;
			}
			cache.addTransferSegment(segment);
		}
	}

	@Override
	public List<ISegment> getTransferSegments(String transferTicketUuid) throws TransferCacheLockedException {
		ISegmentTransferCache cache = null;
		try {
			cache = getSegmentTransferCacheFromPool(transferTicketUuid);
			return cache.getSegmentsInCache();
		} finally {
			returnSegmentTransferCacheToPool(cache);
		}
	}

	@Transactional
	@Override
	public void handleAfterCommit(String transferTicketUuid, final ITransferTicket ticket) {
		IDownloadTicket downloadTicket = downloadTicketRepository.findByUuid(transferTicketUuid);
		IDelivery delivery = null;
		// If the ticket does not point at a delivery, delivery stays null and hasRecipient is
		// false. Then neither the state change nor the notification below happens.
		if (downloadTicket != null && downloadTicket.getDeliveryUuid() != null) {
			delivery = deliveryRepository.findByDownloadTicketUuid(transferTicketUuid);
		}

		boolean loggedinUserSender = isLoggedinUserSender(delivery);
		boolean senderRecipient = isSenderRecipient(delivery);
		boolean hasRecipient = delivery != null && delivery.getRecipient() != null;

		// State 20 is written when a recipient exists and the downloader is either not the sender,
		// or is the sender and also the recipient.
		if (hasRecipient && (!loggedinUserSender || senderRecipient)) {
			// TODO Sollte das hier anders sein, wenn ich ein Sender bin, aber auch der Empfaenger?
			delivery.setState(20);
		}

		if (downloadTicket != null) {
			// publishDownloadFinishedEvent reads getRecipient().getAddress() without a check, so
			// the ticket must carry a recipient.
			publishDownloadFinishedEvent(downloadTicket);
		}

		// Only send the download finished notification iff a recipient has downloaded the delivery
		if (hasRecipient && (!senderRecipient || !loggedinUserSender)) {
			doSendDownloadCommittedNotification(delivery, downloadTicket);
		} else {
			log.info("Skipping committed download notification for transfer ticket [{}]. Downloader is sender: {}. "
				         + "Downloader is sender and recipient: {}. Delivery and a recipient exist: {}",
			         transferTicketUuid, loggedinUserSender, senderRecipient, hasRecipient);
		}

		val user = loggedInUserRetriever.retrieveLoggedInUser().orElse(null);
		log.info("Download of transfer ticket [{}] ({} bytes) for recipient '{}' finished successfully by logged in user {}",
		         transferTicketUuid, ticket.getBytesCommitted(), ticket.getRecipient(), StringUtil.createUserLogIdentifier(user));
	}

	private void publishDownloadFinishedEvent(IDownloadTicket downloadTicket) {
		// Outside a request thread RequestContextHolder returns null, which is passed on as the
		// attributes.
		val baseData = EventBaseData.build(
			loggedInUserRetriever.retrieveLoggedInUser().orElse(null),
			(ServletRequestAttributes) RequestContextHolder.getRequestAttributes());

		val event = new DownloadFinishedServerEvent(baseData,
		                                            downloadTicket.getUuid(),
		                                            downloadTicket.getRecipient().getAddress());
		serverEventPublisher.publishEvent(event);
	}

	@Override
	public void handleBeforeCommit(String transferTicketUuid) {
		// nothing to check.
	}

	/**
	 * Resuming a download ticket means that it has to be in the database (via {@code ticketUuid}) and it
	 * requires verification of the same user as the downloader!
	 * <p/>
	 * {@inheritDoc}
	 */
	@Transactional
	@Override
	public void resumeTransferTicket(String transferTicketUuid) throws TransferException {
		Assert.notNullOrEmpty(transferTicketUuid, "Transfer ticket uuid must not be null or empty!");

		ISegmentTransferCache cache = null;
		try {
			IDownloadTicket ticket = downloadTicketRepository.findByUuid(transferTicketUuid);
			// The ticket is loaded before the base resume. fillSegmentCache dereferences it, so it
			// must exist.
			super.resumeTransferTicket(transferTicketUuid);

			cache = getSegmentTransferCacheFromPool(transferTicketUuid);
			// Filling advances the ticket's deliverable and segment indices inside this
			// transaction.
			fillSegmentCache(cache, ticket);
		} finally {
			log.debug("Returning ticket [{}] to cache", transferTicketUuid);
			returnSegmentTransferCacheToPool(cache);
		}
	}

	/**
	 * The download has to use the segment cache here since we want to re-use this logic
	 * for applet downloads! This means we require two concurrent transactions writing to
	 * the same segment cache?
	 * <p/>
	 * We need to check if the database has the required segments in sync with the ones downloaded
	 * in this call?
	 * <p/>
	 * {@inheritDoc}
	 */
	@Override
	public void sendSegmentsAsMultipart(HttpServletResponse resp, String downloadTicketUuid) throws IOException, TransferCacheLockedException {
		ISegmentTransferCache cache = null;
		try {
			cache = getSegmentTransferCacheFromPool(downloadTicketUuid);
			IDownloadTicket ticket = downloadTicketRepository.findByUuid(downloadTicketUuid);
			if (ticket == null) {
				throw new IllegalStateException("Could not find download transfer ticket with uuid [" + downloadTicketUuid + "]");
			}

			// One boundary feeds both the Content-Type header and the builder. If they differed,
			// the client could not split the parts.
			final byte[] boundaryBytes = MimeTypeUtils.generateMultipartBoundary();
			String boundary = new String(boundaryBytes, StandardCharsets.US_ASCII);
			final MediaType contentType = new MediaType(MediaType.MULTIPART_FORM_DATA, Map.of("boundary", boundary, "charset", StandardCharsets.US_ASCII.toString()));
			log.debug("Setting content-type for the download to '{}'", contentType.toString());

			resp.setContentType(contentType.toString());
			// Status and content type are set before the segment check, so the empty case below
			// still answers 200 with a multipart type.
			resp.setStatus(200);

			final MultipartEntityBuilder builder = MultipartEntityBuilder.create().setBoundary(boundary)
			                                                             .setCharset(StandardCharsets.US_ASCII).setLaxMode();
			// do we have segments in the cache?
			List<ISegment> segmentsInCache = cache.getSegmentsInCache();
			// A null list or a ticket in state 20 ends with an empty body. An empty list is not
			// caught here and yields a multipart body with no parts.
			if (segmentsInCache == null || ticket.getState() == 20) {
				log.info("All segments are downloaded already");
				resp.setContentLength(0);
				return;
			}

			// Add all segments we got from the cache to the multi-part response
			segmentsInCache.forEach(segment -> {
				log.debug("Adding segment '{}' to download content", segment.getUuid());
				SegmentPart part = new SegmentPart(storageManager, segment);
				// The part name joins the segment uuid and its length with ';', e.g. "abc;1048576"
				// for segment "abc" of 1048576 bytes.
				builder.addPart(segment.getUuid() + ";" + segment.getLength(), part);
			});

			// Now we have all the segments from the transferCache in our MultipartEntity
			// Set the contentLength and write the content into the servlet response output stream!
			//  a) Determine the contentLength by using the entity#getContentLength
			//  b) Determine the content type and boundary separator
			//  c) Write the whole stream out by calling entity#writeTo(OutputStream)

			try (HttpEntity entity = builder.build()) {
				// The length comes from the built entity, so it matches the bytes written below.
				resp.setContentLengthLong(entity.getContentLength());
				log.debug("Setting contentLength for download to {} bytes: Streaming = {}", entity.getContentLength(), entity.isStreaming());
				// The cache is handed back before the body streams, so it is not held for the
				// whole write. The finally block returns it once more.
				returnSegmentTransferCacheToPool(cache);
				entity.writeTo(resp.getOutputStream());
				resp.flushBuffer();
			}
		} finally {
			returnSegmentTransferCacheToPool(cache);
		}
	}

	@Autowired
	public void setNotifyAboutDownloadCommittedService(
		NotifyAboutDownloadCommittedService notifyAboutDownloadCommittedService) {
		this.notifyAboutDownloadCommittedService = notifyAboutDownloadCommittedService;
	}

	@Autowired
	public void setSegmentRepository(ISegmentRepository segmentRepository) {
		this.segmentRepository = segmentRepository;
	}

	@Autowired
	public void setUserRepository(IUserRepository userRepository) {
		this.userRepository = userRepository;
	}

	/**
	 * Verifies logged in user with recipient.
	 */
	@Override
	protected void verifyLoggedInUser(ITransferTicket transferTicket) throws TransferException {
		val user = loggedInUserRetriever.retrieveLoggedInUser().orElse(null);
		log.debug("verifying logged in user '{}' for download of ticket [{}]", StringUtil.createUserLogIdentifier(user), transferTicket.getUuid());

		// The logged-in user may be null; equals then gives false and the call throws. The
		// ticket's recipient must not be null.
		if (!transferTicket.getRecipient().equals(user)) {
			throw new TransferException("User " + StringUtil.createUserLogIdentifier(user) +
				                            " is not allowed to use download ticket [" + transferTicket.getUuid() + "] " +
				                            "since he is not the recipient!");
		}

	}

	/**
	 * Moves to the next file after the ticket's current index that has segments. Files with no
	 * segments are skipped. The first file uuid with no node stops the walk with null instead of
	 * being skipped. On success the ticket's index and uuid point at the new file, and its segment
	 * index is 0.
	 */
	protected IFileNode walkNextDeliverable(IDownloadTicket ticket) {
		// We always start with the index of the current download deliverable
		// assuming the file nodes at a different index are no longer valid
		// for download requests by a user.
		int currentDownloadDeliverableIndex = ticket.getCurrentDownloadDeliverableIndex();
		while (true) {
			// Increment the deliverable index
			currentDownloadDeliverableIndex++;
			// and let us check if we've reached the end of the deliverables ....
			if (currentDownloadDeliverableIndex >= ticket.getFileUuids().size()) {
				// ... we've reached the end of all actual file nodes
				return null;
			}

			// We are within the boundaries of the deliverables, let us fetch the actual deliverable
			String fileNodeUuid = ticket.getFileUuids().get(currentDownloadDeliverableIndex);
			IFileNode node = doFindFileNodeByUuid(fileNodeUuid);
			if (node == null) {
				// TODO post-condition check if all files were found?
				log.debug("Can not walk next deliverable, file not defined.");
				return null;
			}

			if (CollectionUtils.isEmpty(node.getSegments())) {
				log.debug("No segments found for current file '{}'. Continue...", node.getName());
				continue;
			}

			// set the current deliverable in the ticket and reset the segment counter
			ticket.setCurrentDownloadDeliverableIndex(currentDownloadDeliverableIndex);
			ticket.setCurrentDownloadDeliverableUuid(node.getUuid());
			ticket.setCurrentDownloadSegmentIndex(0);
			return node;
		}
	}

	protected ISegment walkNextSegment(IDownloadTicket ticket) {
		if (ticket.getFileUuids().isEmpty()) {
			log.debug("No files in download ticket '{}'", ticket.getUuid());
			return null;
		}

		int currentDownloadSegmentIndex = ticket.getCurrentDownloadSegmentIndex();
		// The current deliverable index must lie within the file list; the empty list is caught
		// above.
		String fileUuid = ticket.getFileUuids().get(ticket.getCurrentDownloadDeliverableIndex());
		IFileNode node = doFindFileNodeByUuid(fileUuid);
		if (node == null) {
			log.debug("File not found for UUID '{}'", fileUuid);
			return null;
		}

		while (true) {
			// The stored index is the last segment handed out, so the lookup uses the next one: a
			// stored 2 fetches segment 3.
			currentDownloadSegmentIndex++;
			ISegment segment = doFindSegmentByDeliverableUuidAndSegmentIndex(node.getUuid(),
			                                                                 currentDownloadSegmentIndex);
			// The first index with no segment ends the current file, so a gap in segment indices
			// skips the rest of that file.
			if (segment != null) {
				// We got a segment of the current deliverable, remember its index
				ticket.setCurrentDownloadSegmentIndex(currentDownloadSegmentIndex);
				return segment;
			} else {
				// Walk the next deliverable, ensuring we get the next deliverable that has segments
				// prepared for download.
				node = walkNextDeliverable(ticket);
				if (node == null) {
					log.debug("Cannot walk next segment, end of all deliverables.");
					// There aren't any more deliverables to download
					return null;
				}
				// -1 makes the increment above look up segment 0 of the newly selected file.
				currentDownloadSegmentIndex = -1;
			}
		}
	}

}

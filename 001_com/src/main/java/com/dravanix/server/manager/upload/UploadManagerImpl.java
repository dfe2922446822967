/*
 * Manages upload tickets through their life: creating and configuring them, committing single
 * files or whole transfers, and cancelling or deleting them along with the files and folders they
 * left unfinished. Ticket creation and transfer commits go to the upload transfer manager.
 * Configuration, cleanup and events are done here through the repositories and the share manager.
 * The numeric ticket state drives most decisions: below 30 the ticket is uncommitted and its files
 * and folders may be removed, while 30 or more counts as committed. Deletion always runs in a
 * fixed order: permission check, file nodes, folders, state update, ticket row, and then an
 * optional delivery share.
 */
package com.dravanix.server.manager.upload;

import com.dravanix.exception.UploadTargetNotExistException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.Event;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IShare;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.server.authentication.ILoggedInUserRetriever;
import com.dravanix.server.event.UploadServerEvent;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.manager.transfer.IUploadTransferManager;
import com.dravanix.server.model.DeliveryShare;
import com.dravanix.server.model.EventBaseData;
import com.dravanix.server.model.Folder;
import com.dravanix.server.model.Share;
import com.dravanix.server.model.transfer.UploadTicket;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.server.persistence.node.IFolderRepository;
import com.dravanix.server.persistence.node.INodeRepository;
import com.dravanix.server.persistence.node.IShareRepository;
import com.dravanix.server.persistence.ticket.IUploadTicketRepository;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.util.Assert;
import com.dravanix.util.SecurityUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Manages the upload process.
 */
@Component("uploadManager")
@Log4j2
@Lazy
public class UploadManagerImpl implements IUploadManager {

	/**
	 * Shared assertion message for the public methods that take a ticket uuid string.
	 */
	private static final String TICKET_NOT_NULL_EMPTY = "Upload ticket uuid must not be null or empty!";

	private IUploadTransferManager uploadTransferManager;

	private IShareManager shareManager;

	private IServerEventPublisher serverEventPublisher;

	private IUploadTicketRepository uploadTicketRepository;

	private IDeliveryShareRepository deliveryShareRepository;

	protected IShareRepository shareRepository;

	protected IFileNodeRepository fileNodeRepository;

	private IFolderRepository folderRepository;

	private INodeRepository nodeRepository;

	private ILoggedInUserRetriever loggedInUserRetriever;

	// ---------------------------------------------------------
	// Implements Methods
	// ---------------------------------------------------------

	@Override
	@Transactional
	public void cancelUpload(final String uploadTicketUuid) {

		// A null or empty uuid fails here, before any repository lookup.
		Assert.notNullOrEmpty(uploadTicketUuid, TICKET_NOT_NULL_EMPTY);

		// The ticket may come back null for an unknown uuid, which the overload below then rejects
		// through its null assertion.
		IUploadTicket uploadTicket = findUploadTicketByUuid(uploadTicketUuid);
		cancelUpload(uploadTicket);
	}

	/**
	 * Cancel upload with the given ticket.
	 *
	 * @param uploadTicket
	 *            upload ticket
	 */
	@Transactional
	public void cancelUpload(final IUploadTicket uploadTicket) {

		Assert.notNull(uploadTicket, "Upload ticket must not be null!");
		// Only uncommitted tickets pass: a ticket in state 30 or higher is rejected before
		// anything is deleted.
		Assert.isFalse(uploadTicket.getState() >= 30,
				"Canceling a committed upload is not possible."
						+ "The cancel upload method can only be called for uncommitted upload tickets.");

		// Uuid and target folder are read before the ticket is deleted, so the log line and the
		// share lookup below still have them afterwards.
		String uuid = uploadTicket.getUuid();
		String targetFolderUuid = uploadTicket.getTargetFolderUuid();

		// Goes through the public delete, so the logged-in user's permission check applies to a
		// cancel as well.
		deleteUploadTicket(uploadTicket);

		// The target folder uuid is looked up as a delivery share uuid; if one matches, that share
		// is removed too, otherwise only the ticket and its unfinished content are gone.
		IDeliveryShare share = deliveryShareRepository.findByUuid(targetFolderUuid);
		if (share != null) {
			shareManager.deleteDeliveryShare(share);
		}

		log.info("Upload for ticket [{}] was canceled", uuid);
	}

	@Override
	@Transactional
	public void commitFileUpload(final IFileNode fileNode) {

		// The ticket is found through the file node's uuid, so the node must be listed in some
		// ticket's file uuids or the assertion below fails.
		final IUploadTicket ticket = findUploadTicketByFileNodeUuid(fileNode.getUuid());
		Assert.notNull(ticket, "Upload ticket uuid must not be null or emtpy!");

		// mark the file node as committed in the database
		fileNode.setState(3);

		// don't send a upload finished event if the ticket was created
		// for a delivery file upload
		if (!DeliveryShare.class.isAssignableFrom(ticket.getRecipient().getClass())) {

			// The ticket is marked committed only when every listed file has reached state 3, so
			// the last file committed triggers the finished event. Example: files in states 3 and
			// 2 give false; once the second reaches 3 the check passes.
			if (isAllFilesAtLeastInRequiredState(ticket, 3)) {

				// mark the ticket as committed in the db
				ticket.setState(30);

				// determine the logged in user's address
				final IUser loggedInUser = AuthenticationHelper.getLoggedInUser();
				// Uploads without an authenticated user are logged in the event text as "N/A"
				// instead of failing.
				final String address = (loggedInUser != null) ? loggedInUser.getAddress() : "N/A";

				// create an UPLOAD_FINISHED event
				final UploadServerEvent eventUploadFinished = new UploadServerEvent(
						"User '" + address + "' has finished upload with ticket uuid [" + ticket.getUuid()
								+ "]. Committed bytes: " + ticket.getBytesCommitted(),
						Event.UPLOADFINISHED, EventBaseData.build(loggedInUser, (ServletRequestAttributes) RequestContextHolder.getRequestAttributes()),
						ticket);
				// Published only for tickets whose recipient is not a delivery share, and only
				// once all files are committed.
				serverEventPublisher.publishEvent(eventUploadFinished);
			}
		}

	}

	@Override
	@Transactional
	public void commitUpload(final String uploadTicketUuid) throws TransferException {

		// The commit itself, including any TransferException, is handled by the transfer manager.
		Assert.notNullOrEmpty(uploadTicketUuid, TICKET_NOT_NULL_EMPTY);
		uploadTransferManager.commitTransfer(uploadTicketUuid);
	}

	/**
	 * Passes an empty client identifier, which setupUploadTicket ignores, so the ticket carries no
	 * identifier to resume with.
	 */
	@Override
	@Transactional
	public IUploadTicket createNotResumablePausedUploadTicket(final String folderUuid, final int securityLevel)
			throws TransferException {

		// no client identifier is set, so the upload can't be resumed
		return createUploadTicket(folderUuid, securityLevel, "");
	}

	@Override
	@Transactional
	public IUploadTicket createUploadTicket(final String folderUuid,
			final int securityLevel, final String clientIdentifier) throws TransferException {

		// The transfer manager creates and stores the ticket and returns only its uuid, so the
		// ticket is loaded back from the repository before it is configured.
		String uploadTicketUuid = uploadTransferManager.createTransferTicket(IUploadTicket.class);
		IUploadTicket ticket;

		ticket = uploadTicketRepository.findByUuid(uploadTicketUuid);

		// Throws UploadTargetNotExistException when the folder or its share is missing, after the
		// ticket has already been created.
		setupUploadTicket(folderUuid, securityLevel, clientIdentifier, ticket);
		return ticket;
	}

	@Override
	@Transactional
	public void deleteUploadTicket(final IUploadTicket ticket) {

		// Normal delete: permissions are checked and any delivery share recipient is kept.
		deleteUploadTicket(ticket, false, false);
	}

	@Override
	public void deleteUploadTicketSkippingPermissionChecks(final IUploadTicket uploadTicket) {

		// Skips the permission check but still keeps the delivery share, unlike a forced delete.
		deleteUploadTicket(uploadTicket, false, true);
	}

	/**
	 * Deletes upload ticket and all non exiting files of that ticket
	 * (= not fully uploaded files).
	 *
	 * @param ticket              the upload ticket to delete
	 * @param forceDelete         skips the permission check and also deletes the
	 *                            delivery share the ticket was sent to
	 * @param skipPermissionCheck if true the permission check is skipped
	 * @return list of file nodes which where deleted with that ticket
	 */
	private List<IFileNode> deleteUploadTicket(final IUploadTicket ticket, boolean forceDelete,
			boolean skipPermissionCheck) {

		// Both flags end in the same skip of the permission check; only forceDelete also removes a
		// delivery share recipient afterwards.
		Assert.notNull(ticket, "Cannot delete upload ticket because argument is null.");

		/*
		 * Check permissions
		 */
		checkDeleteUploadTicketPermissions(ticket, forceDelete || skipPermissionCheck, ticket.getUuid());

		/*
		 * Delete affected file nodes
		 */
		List<IFileNode> fileNodes = deleteFilesForUnfinishedUploadTicket(ticket);

		/*
		 * Delete affected folders
		 */
		deleteFoldersForUnfinishedUploadTicket(ticket);

		/*
		 * Update upload ticket state
		 */
		ticket.setState(40);

		/*
		 * Delete upload ticket
		 */
		log.info("Deleting upload ticket [{}]", ticket.getUuid());
		// The recipient is read before the ticket row is deleted so it can still be examined for
		// the forced delivery share removal.
		IRecipient recipient = ticket.getRecipient();
		uploadTicketRepository.delete((UploadTicket) ticket);

		/*
		 * Delete the delivery share if forced
		 */
		if (forceDelete && recipient instanceof com.dravanix.server.model.DeliveryShare) {

			// Reached only when deletion is forced and the recipient is a server DeliveryShare, so
			// the cast holds.
			IDeliveryShare share = (IDeliveryShare) recipient;

			log.debug("Deleting {} [{}] since it has no corresponding transfer tickets or nodes.",
					recipient.getClass().getSimpleName(), share.getUuid());

			shareManager.deleteShare(share);
		}

		return fileNodes;
	}

	@Override
	@Transactional
	public void deleteFoldersForUnfinishedUploadTicket(final IUploadTicket ticket) {

		// Folders are only removed for uncommitted tickets; a committed ticket's folders are kept
		// even if listed.
		List<String> createdFolderUuids = ticket.getCreatedFolderUuids();

		if (ticket.getState() < 30 && !createdFolderUuids.isEmpty()) {

			log.info("Deleting #{} unfinished folders for ticket [{}]", createdFolderUuids.size(), ticket.getUuid());

			// Only the folders the repository filter returns from the ticket's list are deleted,
			// each through the share manager.
			folderRepository.filterAllByNoChildrenWithChunks(createdFolderUuids)
					.forEach(folder -> shareManager.deleteFolder(folder));
		} else {
			log.debug("Upload ticket [{}] doesn't contain uncommitted folders to be deleted. Skipping deletion.",
					ticket.getUuid());
		}
	}

	@Override
	@Transactional
	public List<IFileNode> deleteFilesForUnfinishedUploadTicket(final IUploadTicket ticket) {

		// Starts empty so that a skipped deletion returns an empty list instead of null.
		Set<IFileNode> fileNodes = new HashSet<>();
		List<String> fileUuids = ticket.getFileUuids();
		final String targetUuid = ticket.getTargetFolderUuid();

		// Tickets in state 30 or higher, or with no files, delete nothing and return an empty
		// list.
		if (ticket.getState() < 30 && !fileUuids.isEmpty()) {

			log.info("Deleting #{} unfinished files for ticket [{}]", fileUuids.size(), ticket.getUuid());

			INode node = null;

			// A blank target uuid skips the lookup, which leads to the per-file branch below.
			if (StringUtils.isNotBlank(targetUuid)) {
				node = nodeRepository.findByUuid(targetUuid);
			}

			// if the target is neither a folder nor a share,
			// all files with the target's share id are removed
			if (node != null && !node.getType().equals(Folder.class) && !node.getType().equals(Share.class)) {

				// Example: a ticket in state 20 whose target node is neither a Folder nor a Share
				// removes every file node carrying that node's id as share id, not only the
				// ticket's listed files.
				fileNodes = fileNodeRepository.findAllByShareId(node.getId());
			} else {
				// Otherwise only the listed files that the repository reports as incomplete with
				// chunks are deleted.
				fileNodes = fileNodeRepository.findSelectedIncompleteWithChunks(fileUuids);
			}

			fileNodes.forEach(shareManager::deleteFileNode);
		} else {
			log.debug("Upload ticket [{}] doesn't contain uncommitted files to be deleted. Skipping deletion.",
					ticket.getUuid());
		}

		// Copies the set into a list for the caller; the set itself means no node is listed twice.
		return new ArrayList<>(fileNodes);
	}

	/**
	 * The boolean here is the combined flag from the caller, so it is true for both forced and
	 * skip-permission deletions.
	 */
	private void checkDeleteUploadTicketPermissions(IUploadTicket ticket, boolean forceDelete, String ticketUuid) {

		if (forceDelete) {

			log.debug("Deletion of upload ticket [{}] is forced. No Permissions are checked.", ticketUuid);

		} else {

			// Without a logged-in user a non-forced delete fails with IllegalArgumentException
			// before any data is touched.
			IUser user = loggedInUserRetriever.retrieveLoggedInUser().orElseThrow(() -> {
				return new IllegalArgumentException("Logged in user must not be null. " +
						"Permission check for upload ticket deletion not possible");
			});

			// Any one of three facts allows deletion: the user-admin role, being the ticket's
			// creator, or being its sender.
			final boolean userIsAdmin = SecurityUtil.isUserInRole(user, "ROLE_USER_ADMIN");
			final boolean ticketCreatedByThisUser = user.getUuid().equals(ticket.getCreatedBy());
			final boolean ticketSentByThisUser = user.getUuid().equals(ticket.getSender().getUuid());

			if (userIsAdmin || ticketCreatedByThisUser || ticketSentByThisUser) {
				// ok

			} else {
				// A user who fails all three checks gets IllegalStateException, and the ticket and
				// its content stay untouched.
				throw new IllegalStateException("logged in user [uuid: " + user.getUuid()
						+ "] is not allowed to delete upload ticket [uuid: " + ticketUuid
						+ "] since the ticket has been created by somebody else [createdby uuid: "
						+ ticket.getCreatedBy() + ", sender uuid: " + ticket.getSender().getUuid() + "]!");
			}

		}
	}

	@Override
	@Transactional
	public void deleteUploadTicketsByUser(final IUser user, final boolean forceDelete) {

		// Selects tickets by creator uuid only, so tickets where the user is just the sender are
		// not included.
		List<IUploadTicket> ticketList = findAllUploadTicketsByUser(user);
		log.info("Deleting #{} upload tickets for user '{}'. Deletion forced : {}", ticketList.size(),
				user.getEmail(), forceDelete);

		// With forceDelete true, each ticket skips the permission check and also loses its
		// delivery share recipient; with false, the logged-in user must be allowed to delete every
		// ticket, or the first refusal throws.
		ticketList.forEach(ticket -> deleteUploadTicket(ticket, forceDelete, false));
	}

	/**
	 * Returns all upload tickets created by the given user.
	 *
	 * @param user the user
	 * @return list of upload tickets
	 */
	private List<IUploadTicket> findAllUploadTicketsByUser(final IUser user) {

		return uploadTicketRepository.findAllByCreatedBy(user.getUuid());
	}

	@Override
	public IUploadTicket findUploadTicketByFileNodeUuid(final String fileNodeUuid) {

		// Looks up the ticket whose file uuid list contains the given node uuid.
		return uploadTicketRepository.findByFileUuidsContained(fileNodeUuid);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IUploadTicket findUploadTicketByShareUuid(final String shareUuid) {

		// Returns the first ticket targeting this uuid, so when several tickets share a target,
		// only one is returned.
		return uploadTicketRepository.findFirstByTargetFolderUuid(shareUuid);
	}

	protected IUploadTicket findUploadTicketByUuid(final String uploadTicketUuid) {
		// May return null; callers such as cancelUpload rely on their own null assertions.
		return uploadTicketRepository.findByUuid(uploadTicketUuid);
	}

	private boolean isAllFilesAtLeastInRequiredState(final IUploadTicket uploadTicket, final int requiredState) {

		// A file node missing from the repository counts as not reached, so the result is false.
		// An empty file list gives true, because allMatch holds for no elements.
		return uploadTicket.getFileUuids().stream().allMatch(fileUuid -> {
			final IFileNode node = fileNodeRepository.findByUuid(fileUuid);
			return node != null && node.getState() >= requiredState;
		});
	}

	/**
	 * Setter injection keeps these dependencies replaceable, for example in tests.
	 */
	@Autowired
	public void setDeliveryShareRepository(IDeliveryShareRepository deliveryShareRepository) {
		this.deliveryShareRepository = deliveryShareRepository;
	}

	@Autowired
	public void setFileNodeRepository(IFileNodeRepository fileNodeRepository) {
		this.fileNodeRepository = fileNodeRepository;
	}

	@Autowired
	public void setFolderRepository(IFolderRepository folderRepository) {
		this.folderRepository = folderRepository;
	}

	@Autowired
	public void setLoggedInUserRetriever(ILoggedInUserRetriever loggedInUserRetriever) {
		this.loggedInUserRetriever = loggedInUserRetriever;
	}

	@Autowired
	public void setNodeRepository(INodeRepository nodeRepository) {
		this.nodeRepository = nodeRepository;
	}

	@Autowired
	public void setServerEventPublisher(IServerEventPublisher serverEventPublisher) {
		this.serverEventPublisher = serverEventPublisher;
	}

	/**
	 * The qualifier picks the bean named "shareManager" when several IShareManager beans exist.
	 */
	@Autowired
	public void setShareManager(@Qualifier("shareManager") IShareManager shareManager) {
		this.shareManager = shareManager;
	}

	@Autowired
	public void setShareRepository(IShareRepository shareRepository) {
		this.shareRepository = shareRepository;
	}

	@Autowired
	public void setUploadTicketRepository(IUploadTicketRepository uploadTicketRepository) {
		this.uploadTicketRepository = uploadTicketRepository;
	}

	/**
	 * The qualifier picks the bean named "uploadTransferManager".
	 */
	@Autowired
	public void setUploadTransferManager(@Qualifier("uploadTransferManager") IUploadTransferManager uploadTransferManager) {
		this.uploadTransferManager = uploadTransferManager;
	}

	@Override
	public void setupUploadTicket(final String folderUuid, final int securityLevel, final String clientIdentifier,
			IUploadTicket uploadTicket) {

		// upload ticket is only allowed in folders
		IFolder folder = folderRepository.findByUuid(folderUuid);
		// Uploads must target a folder known to the server; a missing folder aborts before the
		// ticket is changed.
		if (folder == null) {
			throw new UploadTargetNotExistException("No folder with uuid [" + folderUuid
					+ "] found!. The folder needs to be registered at server side before creating an upload ticket.");
		}

		// The share is found through the folder's share id and becomes the ticket's recipient.
		IShare share = shareRepository.findByShareId(folder.getShareId());

		// A folder whose share cannot be found is rejected the same way as a missing folder.
		if (share == null) {
			throw new UploadTargetNotExistException("No share found for target folder! "
					+ "The folder needs to be inserted into a share before creating an upload ticket!");
		}

		uploadTicket.setRecipient(share);
		uploadTicket.setTargetFolderUuid(folderUuid);

		// An empty identifier leaves any existing client identifier on the ticket unchanged
		// instead of clearing it.
		if (StringUtils.isNotEmpty(clientIdentifier)) {
			uploadTicket.setClientIdentifier(clientIdentifier);
		}

		// The security level is stored as given, with no range check here.
		uploadTicket.setSecurityLevel(securityLevel);
	}
}

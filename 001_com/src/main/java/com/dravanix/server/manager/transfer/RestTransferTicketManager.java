/*
 * Coordinates transfer tickets between the REST transfer layer and the upload, download, delivery,
 * submit and quota managers. A download is registered by resolving the file's parent share and the
 * logged-in user's delivery for it. A download ticket is then fetched for that delivery and client
 * IP, tagged with the browser agent and authorized with the download transfer manager. An upload
 * finds or creates an upload ticket for the target folder, attaches the file, authorizes it with
 * the upload transfer manager and saves it. If authorization fails, the ticket is reset through
 * the submit manager or cancelled through the upload manager. Ticket states are plain integers
 * compared against thresholds, and tickets are cast to their concrete classes before saving.
 */
package com.dravanix.server.manager.transfer;

import com.dravanix.exception.DownloadException;
import com.dravanix.exception.transfer.ReviewNotYetFinishedException;
import com.dravanix.exception.transfer.TransferAuthorizationFailedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IShare;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.model.transfer.ISubmitTicket;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.manager.download.IDownloadManager;
import com.dravanix.server.manager.quota.IQuotaManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.manager.submit.ISubmitManager;
import com.dravanix.server.manager.upload.IUploadManager;
import com.dravanix.server.model.transfer.DownloadTicket;
import com.dravanix.server.model.transfer.UploadTicket;
import com.dravanix.server.persistence.node.IShareRepository;
import com.dravanix.server.persistence.ticket.IUploadTicketRepository;
import com.dravanix.util.Assert;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("restTransferTicketManager")
@Log4j2
public class RestTransferTicketManager implements IRestTransferTicketManager {

    /**
     * Collaborators injected through the qualified setters below.
     */
    private IDownloadManager downloadManager;
    private ISubmitManager submitManager;
    private IUploadManager uploadManager;
    private IQuotaManager quotaManager;
    private IUploadTransferManager uploadTransferManager;
    private IDownloadTransferManager downloadTransferManager;
    private IShareManager shareManager;
    private IDeliveryManager deliveryManager;
    private ISecurityManager securityManager;
    private IUploadTicketRepository uploadTicketRepository;
    private IShareRepository shareRepository;

    @Override
    public void changeStateOfUploadTicketToInProgress(IFileNode fileNode) {
        // Assumes a ticket exists for the node. The state only moves upward: a ticket in state 5
        // becomes 10, while one in state 30 keeps 30 and is not saved again.
        IUploadTicket ticket = uploadManager.findUploadTicketByFileNodeUuid(fileNode.getUuid());
        // 10: transfer in progress
        if (ticket.getState() < 10) {
            ticket.setState(10);
            // The repository saves the concrete UploadTicket, hence the cast.
            uploadTicketRepository.save((UploadTicket) ticket);
        }
    }

    @Override
    @Transactional
    public void commitDelivery(IDeliveryShare deliveryShare, String userAgent) throws TransferException {
        // Picks the first upload ticket whose target folder uuid equals the delivery share's uuid,
        // then commits the upload by that ticket's uuid.
        ITransferTicket uploadTicket = getUploadTicketForFolder(deliveryShare.getUuid());
        String ticketUuid = uploadTicket.getUuid();
        uploadManager.commitUpload(ticketUuid);
    }

    @Override
    @Transactional
    public void commitDeliveryDownload(IDeliveryShare deliveryShare, String agent) throws DownloadException, ReviewNotYetFinishedException, TransferException {
        if (deliveryShare != null) {
            // The user comes from the security context, so the delivery is resolved for whoever is
            // logged in as recipient or sender.
            IUser user = securityManager.loadLoggedInUserFromSecurityContext();

            String deliveryUuid = deliveryManager.findDeliveryUuidByDeliveryShareUuidAndRecipientOrSender(deliveryShare.getUuid(), user);

            // Commits every ticket matching the delivery and agent. The checked TransferException
            // cannot leave the lambda, so it is wrapped in RuntimeException; the first failure
            // stops the remaining tickets.
            downloadManager.findDownloadTicketsByDeliveryAndAgent(deliveryUuid, agent)
                    .forEach(ticket -> {
                        try {
                            downloadManager.commitDownloadTicket((DownloadTicket) ticket);
                        } catch (TransferException e) {
                            throw new RuntimeException(e);
                        }
                    });
        } else {
            // A null share is rejected outright instead of being looked up.
            throw new IllegalStateException("Given share should not be null");
        }
    }

    @Override
    @Transactional
    public void createAndAuthorizeTransferTicketForDelivery(IDeliveryShare deliveryShare, int securityLevel, String agent) throws TransferException {
        String shareUuid = deliveryShare.getUuid();

        // The new ticket is non-resumable and starts paused, with the caller's security level.
        IUploadTicket ticket = uploadManager.createNotResumablePausedUploadTicket(shareUuid, securityLevel);
        // The cap is the quota still free for the owner's share member: if 500 bytes remain,
        // uploads through this ticket may total at most 500 bytes.
        String shareMemberUuid = deliveryShare.getOwner().getShareMember().getUuid();

        // add max quota as maximum content length
        ticket.setMaximumContentLength(quotaManager.getBytesAvailableForUser(shareMemberUuid));
        String uuid = ticket.getUuid();

        // Authorization precedes the save, so a failed authorization throws before the ticket with
        // its new limit is persisted.
        uploadTransferManager.authorizeTransferTicket(uuid);
        log.debug("Created upload ticket [{}] for share [{}]", uuid, shareUuid);

        uploadTicketRepository.save((UploadTicket) ticket);
    }

    protected IDownloadTicket createDownloadTicketForDeliveryShare(IShare share, String ip) throws DownloadException, ReviewNotYetFinishedException {

        IUser user = securityManager.loadLoggedInUserFromSecurityContext();

        // A null or empty delivery uuid fails the assertion, so no download ticket is looked up
        // for a share outside the user's deliveries.
        String deliveryUuid = deliveryManager.findDeliveryUuidByDeliveryShareUuidAndRecipientOrSender(share.getUuid(), user);
        Assert.notNullOrEmpty(deliveryUuid, "Delivery must not be null. Cannot find or create download ticket.");

        // The ticket is keyed by delivery and client IP.
        return downloadManager.findDownloadTicketByDelivery(deliveryUuid, ip);
    }

    private IUploadTicket findOrCreateUploadTicket(String shareUuid) throws TransferException {
        IUploadTicket uploadTicket = uploadManager.findUploadTicketByShareUuid(shareUuid);
        IShare share = shareManager.findShareByFolder(shareUuid);
        // Only delivery shares may reuse an existing ticket.
        boolean shareIsDelivery = share instanceof IDeliveryShare;

        // Delivery transfer ticket creation if: ticket not exists, share is not deliveryshare, or ticket state is 30 or above
        if (uploadTicket == null || !shareIsDelivery || uploadTicket.getState() >= 30) {
            int securityLevel = share.getSecurityLevel();
            uploadTicket = uploadManager.createNotResumablePausedUploadTicket(shareUuid, securityLevel);
        }

        return uploadTicket;
    }

    @Override
    public IUploadTicket getUploadTicketForFolder(String uuid) {
        // Returns the first ticket for the folder uuid, as the repository yields it, which may be
        // null.
        return uploadTicketRepository.findFirstByTargetFolderUuid(uuid);
    }

    @Override
    @Transactional
    public void registerDownload(IFileNode fileNode, String ip, String agent) throws TransferException, ReviewNotYetFinishedException {

        // The parent share is looked up by the share id stored on the node.
        IShare parentShare = shareRepository.findByShareId(fileNode.getShareId());

        IDownloadTicket ticket;
        try {
            // The agent is set on the concrete DownloadTicket, since the interface type is not
            // used for it.
            ticket = createDownloadTicketForDeliveryShare(parentShare, ip);
            ((DownloadTicket) ticket).setCallingAgent(agent);
        } catch (DownloadException e) {
            // Download failures surface to callers as TransferException with the original as
            // cause, while review exceptions are rethrown as a new instance wrapping the original.
            throw new TransferException(e.getMessage(), e);
        } catch (ReviewNotYetFinishedException e) {
            throw new ReviewNotYetFinishedException(e.getMessage(), e);
        }

        String ticketUuid = ticket.getUuid();
        // Authorization is by ticket uuid, after the ticket was found and tagged.
        downloadTransferManager.authorizeTransferTicket(ticketUuid);
    }

    @Override
    @Transactional
    public void registerUpload(IFileNode fileNode, String targetFolderUuid) throws TransferException {

        // The file is attached before authorization, so the attachment is in place when the ticket
        // is checked.
        IUploadTicket uploadTicket = findOrCreateUploadTicket(targetFolderUuid);
        uploadTicket.addFile(fileNode);

        // Despite its name, fileUuid holds the upload ticket's uuid.
        String fileUuid = uploadTicket.getUuid();

        try {
            uploadTransferManager.authorizeTransferTicket(fileUuid);
        } catch (TransferAuthorizationFailedException e) {
            // Submit tickets are reset, while all others are cancelled through the upload manager.
            // The exception is then rethrown and the save below is skipped.
            if (uploadTicket instanceof ISubmitTicket) {
                submitManager.resetSubmitTicket((ISubmitTicket) uploadTicket);
            } else {
                log.info("Ticket [{}] could not be authorized, pausing it.", fileUuid);
                uploadManager.cancelUpload(uploadTicket.getUuid());
            }
            throw e;
        }

        // Saved only after authorization succeeded.
        uploadTicketRepository.save((UploadTicket) uploadTicket);
    }

    @Autowired
    public void setDeliveryManager(@Qualifier("deliveryManager") IDeliveryManager deliveryManager) {
        this.deliveryManager = deliveryManager;
    }

    @Autowired
    public void setDownloadManager(@Qualifier("downloadManager") IDownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    @Autowired
    public void setDownloadTransferManager(@Qualifier("downloadTransferManager") IDownloadTransferManager downloadTransferManager) {
        this.downloadTransferManager = downloadTransferManager;
    }

    @Autowired
    public void setQuotaManager(@Qualifier("quotaManager") IQuotaManager quotaManager) {
        this.quotaManager = quotaManager;
    }

    @Autowired
    public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    @Autowired
    public void setShareManager(@Qualifier("shareManager") IShareManager shareManager) {
        this.shareManager = shareManager;
    }

    @Autowired
    public void setShareRepository(IShareRepository shareRepository) {
        this.shareRepository = shareRepository;
    }

    @Autowired
    public void setSubmitManager(@Qualifier("submitManager") ISubmitManager submitManager) {
        this.submitManager = submitManager;
    }

    @Autowired
    public void setUploadManager(@Qualifier("uploadManager") IUploadManager uploadManager) {
        this.uploadManager = uploadManager;
    }

    @Autowired
    public void setUploadTicketRepository(IUploadTicketRepository uploadTicketRepository) {
        this.uploadTicketRepository = uploadTicketRepository;
    }

    @Autowired
    public void setUploadTransferManager(@Qualifier("uploadTransferManager") IUploadTransferManager uploadTransferManager) {
        this.uploadTransferManager = uploadTransferManager;
    }
}

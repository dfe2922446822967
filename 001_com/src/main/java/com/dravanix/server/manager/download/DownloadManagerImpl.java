/*
 * Issues, commits and removes download tickets that let a user fetch the files of a share or a
 * delivery, and decides whether a disclaimer must be accepted first. A delivery request first
 * passes the disclaimer check. It then loads the delivery share and its children and builds a
 * ticket through the transfer manager and the ticket repository. It saves the ticket and may
 * publish a download-started event. As the recipient commits file segments the ticket state
 * advances, and once it reaches 20 the ticket moves to 30 and the matching delivery may be set to
 * 20 with a confirmation sent. Collaborators arrive through the setters, and the disclaimer switch
 * and subject prefixes come from configuration.
 */
package com.dravanix.server.manager.download;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.exception.DisclaimerNotAcceptedException;
import com.dravanix.exception.DownloadException;
import com.dravanix.exception.transfer.CannotDownloadFileNodeException;
import com.dravanix.exception.transfer.ReviewNotYetFinishedException;
import com.dravanix.exception.transfer.TransferCacheLockedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.ISegment;
import com.dravanix.model.ISender;
import com.dravanix.model.IShare;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.notification.domain.notification.application.NotifyAboutDownloadCommittedService;
import com.dravanix.secumails.domain.download.model.DeliveryDownloadStartedServerEvent;
import com.dravanix.server.manager.delivery.IDeliveryNoCycleManager;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.manager.transfer.IDownloadTransferManager;
import com.dravanix.server.model.Delivery;
import com.dravanix.server.model.DeliveryShare;
import com.dravanix.server.model.EventBaseData;
import com.dravanix.server.model.transfer.DownloadTicket;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.server.persistence.node.IShareRepository;
import com.dravanix.server.persistence.ticket.IDownloadTicketRepository;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.util.Assert;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The implementation of {@link IDownloadManager}.<br>
 * It provides functionality to create a download ticket for a collection of nodes.<br>
 * Downloading a node, that is not completely transferred into the file storage will
 * result in an exception.<br>
 * This implementation supports downloading files from the file storage using a download transfer manager.
 * @see IDownloadManager
 * @see IDownloadTransferManager
 */
@Log4j2
@Component(DownloadManagerImpl.ID)
public class DownloadManagerImpl implements IDownloadManager {

    /**
     * Creates the ticket record and returns its UUID, commits transfers and drops segment caches.
     * Tickets it creates are loaded back through downloadTicketRepository.
     */
    private IDownloadTransferManager downloadTransferManager;

    /**
     * shareManager lists a delivery share's children, deliveryNoCycleManager resolves deliveries
     * and their shares, and securityManager supplies the logged-in user for the disclaimer check.
     */
    private IShareManager shareManager;
    private IDeliveryNoCycleManager deliveryNoCycleManager;
    private ISecurityManager securityManager;
    private IConfigManager configManager;

    /**
     * When false, isDisclaimerHandlingRequired always answers false, so no delivery ever needs a
     * disclaimer.
     */
    @Value("${dravanix.disclaimer.download.enabled}")
    private boolean disclaimerEnabled;
    /**
     * Comma-separated subject prefixes, each trimmed before matching. isDisclaimerHandlingRequired
     * writes a defaulted value back into this field.
     */
    @Value("${dravanix.disclaimer.download.subject.prefixes}")
    private String disclaimerPrefix;

    /**
     * Ticket lookups here go by ticket UUID, by file node plus recipient, by delivery UUID, and by
     * creator.
     */
    private IDownloadTicketRepository downloadTicketRepository;
    private IDeliveryRepository deliveryRepository;

    private IDeliveryShareRepository deliveryShareRepository;
    private IShareRepository shareRepository;

    /**
     * The publisher is used only when the download protocol setting is on, and the notification
     * service only when a delivery moves to state 20.
     */
    private IServerEventPublisher serverEventPublisher;
    private NotifyAboutDownloadCommittedService notifyAboutDownloadCommittedService;

    /**
     * Adds the given collection of nodes to the given download ticket.<br>
     * If a file node can not be added to the ticket, an exception will be thrown.
     * @param nodes the collection of nodes. May be NULL, in which case nothing is added.
     * @param downloadTicket the receiving download ticket. Must not be NULL!
     * @throws TransferException in case an error occurred during the transfer.
     */
    private void addNodesToDownloadTicket(Set<INode> nodes, IDownloadTicket downloadTicket) throws TransferException {
        // A null set is tolerated and leaves the ticket unchanged, while an empty set simply loops
        // zero times.
        if (nodes == null) {
            log.debug("No nodes found to add to ticket");
            return;
        }

        // A node that is neither a file nor a folder is passed over without any log entry.
        for (INode node : nodes) {
            if (node instanceof IFileNode) {
                IFileNode fileNode = (IFileNode) node;

                // Only file nodes in state 3 may be added. The first file in any other state
                // aborts the loop with CannotDownloadFileNodeException, and its message carries
                // that state.
                if (fileNode.getState() != 3) {
                    throw new CannotDownloadFileNodeException("Cannot add file to download ticket since it is deleted or not completely transferred yet. Current state is: "+fileNode.getState());
                }

                downloadTicket.addFile(fileNode);
            }
            else {
                // Folders are logged and skipped rather than expanded, so a set holding only
                // folders yields a ticket with no files.
                if (node instanceof IFolder) {
                    IFolder folder = (IFolder) node;
                    log.error("Ticket creation for folders is no longer supported. Folder [{}] will be ignored.", folder.getUuid());
                }
            }
        }

    }

    /**
     * Acts only on tickets whose sender is a DeliveryShare. The delivery for that share and
     * recipient is set to state 20 and the notification sent only when its state is still below 20
     * and the repository reports all files downloaded. Because the state is now 20, a later
     * completed ticket for the same delivery skips the update and sends no second confirmation.
     * The recipient is cast to IUser, so the ticket's recipient must be a user.
     */
    private void changeStateToDeliveredAndSendDownloadCommittedNotification(final IDownloadTicket downloadTicket) {
        ISender sender = downloadTicket.getSender();
        // Compares the sender type by class name rather than with instanceof, so the type must
        // report exactly DeliveryShare's fully qualified name.
        if (sender.getType().getName().equals(DeliveryShare.class.getName())) {
            IDeliveryShare deliveryShare = deliveryShareRepository.findByUuid(sender.getUuid());
            IUser recipient = (IUser) downloadTicket.getRecipient();
            String shareId = deliveryShare.getUuid();
            IDelivery delivery =
                    deliveryRepository.findByDeliveryShareUuidAndRecipient(shareId, recipient);
            if (delivery != null && delivery.getState() < 20) {
                // The check is keyed by recipient UUID and the share's numeric id, not by this
                // ticket.
                boolean allDownloaded = shareRepository.hasDownloadedAllFilesByRecipientUuidAndShareId(recipient.getUuid(), deliveryShare.getId());
                if (allDownloaded) {
                    delivery.setState(20);
                    // Saved explicitly; the repository takes the concrete Delivery type, hence the
                    // cast.
                    deliveryRepository.save((Delivery) delivery);
                    // A delivery without a sender still gets the notification call; only this log
                    // line shows N/A for the address.
                    String address = (delivery.getSender() != null) ? delivery.getSender().getAddress() : "N/A";
                    log.info("All files for delivery [{}] are downloaded by '{}' -> send confirmation e-mail to '{}'",
                            delivery.getUuid(), recipient.getEmail(), address);
                    notifyAboutDownloadCommittedService.notifyAboutDownloadCommitted(delivery, deliveryShare, downloadTicket);
                }
            }
        }
    }

    /**
     * Commits the given provided segment for the given file UUID.<br>
     * The download ticket is looked up for the logged in user as recipient.<br>
     * In case that all files have been committed (AKA downloaded), the delivery state
     * for the receiver will be set to delivered.
     * @param fileUuid The UUID of the currently downloading file. Mandatory!
     * @param segment  The provided segment type.
     * @throws TransferException if the commitment fails due to an error
     */
    @Transactional
    @Override
    public void commitFileSegment(final String fileUuid, final ISegment segment) throws TransferException {
        // Without a logged-in user the call only logs an error and returns, so the caller gets no
        // exception.
        final IUser loggedInUser = AuthenticationHelper.getLoggedInUser();
        if (loggedInUser != null) {
            final String recipientUuid = loggedInUser.getUuid();
            // Only uncommitted tickets match; a file with no such ticket for this recipient leads
            // to the TransferException below.
            final IDownloadTicket downloadTicket = downloadTicketRepository.findByFileNodeUuidAndRecipientUuidAndNotCommitted(fileUuid, recipientUuid);

            // No download ticket found
            if (downloadTicket == null) {
                throw new TransferException("Can not find download ticket for file [" + fileUuid + "] and recipient [" + recipientUuid + "].");
            }

            // The ticket tracks segment progress itself, and its state reading 20 after this call
            // means all its files are committed.
            downloadTicket.commitTransferSegment(segment);

            //If all files committed, download is completed
            if (downloadTicket.getState() == 20) {
                // Moving to 30 makes findDownloadTicketByDelivery create a fresh ticket on the
                // next request for this delivery, since it reuses tickets only below 30.
                downloadTicket.setState(30);
                changeStateToDeliveredAndSendDownloadCommittedNotification(downloadTicket);
            }
        }
        else {
            log.error("Can not commit file '{}', since no user is logged in.", fileUuid);
        }
    }

    /**
     * The transfer manager creates the ticket record first, and it is loaded by the returned UUID.
     * Only after that does the assert reject an empty node set. The share of the first node in
     * iteration order becomes the sender and decides the review check for the whole set, so the
     * other nodes' shares are not checked. The ticket is not saved here; the protected overload
     * saves it.
     */
    @Transactional
    public IDownloadTicket createDownloadTicket(final Set<INode> nodes, String callingAgent) throws TransferException, ReviewNotYetFinishedException {
        final String uuid = downloadTransferManager.createTransferTicket(IDownloadTicket.class);

        final DownloadTicket downloadTicket = (DownloadTicket) downloadTicketRepository.findByUuid(uuid);
        Assert.notZeroOrNegative(nodes.size(), "Cannot create a download ticket for an empty list of nodes.");
        final Long shareId = nodes.iterator().next().getShareId();

        final IShare share = shareRepository.findByShareId(shareId);

        downloadTicket.setSender(share);

        // Files are added only when the share is in state 27 with review result 0. Otherwise
        // ReviewNotYetFinishedException is thrown after the sender has already been set on the
        // loaded ticket.
        if ((share.getState() == 27) && (share.getReviewResult() == 0)) {
            addNodesToDownloadTicket(nodes, downloadTicket);
            downloadTicket.setClientIdentifier(callingAgent);
            log.info("Created download ticket [{}] for identifier '{}' and share [{}]/{} (#{} nodes)", uuid, callingAgent, share.getUuid(), share.isEncrypted() ? "encrypted" : "", nodes.size());
            return downloadTicket;
        } else {
            throw new ReviewNotYetFinishedException("Can not create a download ticket for nodes belonging to the share " + share + ", as reviewing failed or is not yet completed.");
        }
    }

    /**
     * Adapts the public overload for deliveries. TransferException becomes DownloadException, and
     * a review failure is rethrown with the delivery UUID in its message and the original as
     * cause. The security level and delivery UUID are set before the single save, so the stored
     * ticket carries both.
     */
    protected IDownloadTicket createDownloadTicket(String uuid, String callingAgent, Set<INode> nodes, int securityLevel)
            throws DownloadException, ReviewNotYetFinishedException {
        IDownloadTicket downloadTicket;
        try {
            // A call on this bypasses the Spring proxy, so the overload's own @Transactional has
            // no separate effect and the work runs in the caller's transaction.
            downloadTicket = this.createDownloadTicket(nodes, callingAgent);
            downloadTicket.setSecurityLevel(securityLevel);
            downloadTicket.setDeliveryUuid(uuid);
        } catch (TransferException ex) {
            throw new DownloadException("Could not create download ticket for delivery " + uuid, ex);
        } catch (ReviewNotYetFinishedException ex) {
            throw new ReviewNotYetFinishedException("Could not create download ticket for delivery " + uuid + "due to reviewing issues.", ex);
        }
        downloadTicketRepository.save((DownloadTicket) downloadTicket);
        return downloadTicket;
    }

    /**
     * Throws DisclaimerNotAcceptedException while the logged-in user still has to accept the
     * disclaimer for this delivery. The ticket gets the direct children of the delivery share, as
     * returned by shareManager, and the share's security level. userAgent becomes the client
     * identifier and is null when reached through the two-argument overload.
     */
    @Transactional
    public IDownloadTicket createDownloadTicketForDelivery(String uuid, String userAgent, String remoteAddress) throws DownloadException, ReviewNotYetFinishedException {
        if (!isDisclaimerAcceptanceRequired(uuid)) {
            // the delivery share behind the delivery
            IShare share = deliveryNoCycleManager.findDeliveryShareByDelivery(uuid);
            IDownloadTicket downloadTicket = this.createDownloadTicket(uuid, userAgent, new HashSet(shareManager.findChildren(share.getUuid())), share.getSecurityLevel());
            // Boolean.TRUE.equals treats a missing or null setting as disabled, so no event is
            // published then.
            if (Boolean.TRUE.equals(configManager.findValueBoolean("dravanix.delivery.protocol.download.enabled"))) {
                // publish event to the protocolling subsystem
                IDelivery delivery = deliveryNoCycleManager.findDeliveryByUuid(uuid);

                // Filenames are read from the repository by the new ticket's UUID after the ticket
                // has been saved.
                List<String> filenames = downloadTicketRepository.findFilenamesByDownloadTicketUuid(downloadTicket.getUuid());
                // The delivery must have a message, since the event subject is read from it.
                publishDownloadStartedEvent(remoteAddress, downloadTicket, share, delivery.getMessage().getSubject(), filenames);
            }
            return downloadTicket;
        } else {
            throw new DisclaimerNotAcceptedException("The disclaimer for the download has not been accepted! [" + uuid + "]");
        }
    }

    private void publishDownloadStartedEvent(final String remoteAddress, final IDownloadTicket downloadTicket,
                                             final IShare share, final String subject,
                                             final List<String> filenames) {

        // The recipient's address and the request's remote address form the base data, with the
        // third value left null. Both the ticket creator and the share creator are passed on.
        DeliveryDownloadStartedServerEvent event = new DeliveryDownloadStartedServerEvent(
                new EventBaseData(downloadTicket.getRecipient().getAddress(), remoteAddress, null),
                downloadTicket.getUuid(), downloadTicket.getCreatedBy(), share.getCreatedBy(), subject, filenames);
        serverEventPublisher.publishEvent(event);
    }

    @Transactional
    public IDownloadTicket createDownloadTicketForDelivery(String deliveryUuid) throws DownloadException, ReviewNotYetFinishedException {
        // Works only while an HTTP request is bound to the current thread; see findCurrentRequest.
        HttpServletRequest currentRequest = findCurrentRequest();

        return createDownloadTicketForDelivery(deliveryUuid, currentRequest.getRemoteAddr());
    }

    @NotNull
    protected HttpServletRequest findCurrentRequest() {
        // RequestContextHolder.currentRequestAttributes throws IllegalStateException instead of
        // returning null outside a request, and the cast expects servlet request attributes.
        final ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();

        return servletRequestAttributes.getRequest();
    }

    @Override
    @Transactional
    public IDownloadTicket createDownloadTicketForDelivery(final String deliveryUuid, final String remoteAddress) throws DownloadException, ReviewNotYetFinishedException {
        log.info("Requesting download ticket creation for delivery [{}]", deliveryUuid);
        // Passing null as the user agent leaves tickets created this way with a null client
        // identifier.
        return createDownloadTicketForDelivery(deliveryUuid, null, remoteAddress);
    }

    @Override
    public void commitDownloadTicket(DownloadTicket downloadTicket) throws TransferException {
        // A null ticket fails with IllegalArgumentException, not with TransferException.
        if (downloadTicket == null) {
            throw new IllegalArgumentException("Download Ticket can not be empty");
        }

        downloadTicket.forceCommitAndCloseTicket();
        downloadTicketRepository.save(downloadTicket);
        downloadTransferManager.commitTransfer(downloadTicket.getUuid());
    }

    @Transactional
    @Override
    public void deleteDownloadTicket(IDownloadTicket downloadTicket) {
        String ticketUuid = downloadTicket.getUuid();
        log.info("Deleting download ticket [{}]", ticketUuid);

        try {
            // A locked segment cache only logs a warning; the ticket row is deleted regardless.
            downloadTransferManager.removeSegmentCacheFromPool(ticketUuid);
        } catch (TransferCacheLockedException e) {
            log.warn("Could not remove segment cache from pool for download ticket [{}]", ticketUuid, e);
        }

        downloadTicketRepository.delete((DownloadTicket) downloadTicket);
    }

    @Transactional
    @Override
    public void deleteDownloadTicketsByUser(IUser user) {
        // Matches tickets by the creating user's UUID and deletes each through
        // deleteDownloadTicket, so every one gets the same cache cleanup.
        downloadTicketRepository.findAllByCreatedBy(user.getUuid()).forEach(this::deleteDownloadTicket);
    }

    @Override
    public IDownloadTicket findDownloadTicket(final String downloadTicketUuid) {
        // Returns whatever the repository yields, null when no ticket has this UUID.
        return downloadTicketRepository.findByUuid(downloadTicketUuid);
    }

    @Transactional
    @Override
    public IDownloadTicket findDownloadTicketByDelivery(final String deliveryUuid, String remoteAddress) throws DownloadException, ReviewNotYetFinishedException {
        IDownloadTicket downloadTicket = downloadTicketRepository.findByDeliveryUuidAndUncommitted(deliveryUuid);
        // An existing ticket is reused while its state is below 30. A missing ticket, or one at 30
        // or above, leads to a new one, which re-runs the disclaimer check and may publish another
        // download-started event. Example: after commitFileSegment has moved a ticket from 20 to
        // 30, the next call here creates a new ticket.
        if (downloadTicket == null || downloadTicket.getState() >= 30) {
            // no download ticket found or previous ones has been finished --> create a new one
            log.info("No download ticket found for delivery [{}]. Creating a new one", deliveryUuid);

            //Create a download ticket for this Delivery
            downloadTicket = createDownloadTicketForDelivery(deliveryUuid, remoteAddress);
        }
        return downloadTicket;
    }

    @Override
    @Transactional(readOnly = true)
    public Set<IDownloadTicket> findDownloadTicketsByDeliveryAndAgent(String deliveryUuid, String callingAgent) {
        // Read-only transaction; it returns the repository's set as is and never creates tickets.
        return downloadTicketRepository.findByDeliveryUuidAndCallingAgentAndUncommitted(deliveryUuid, callingAgent);
    }

    @Override
    public boolean isDisclaimerAcceptanceRequired(final String deliveryUuid) {
        // Asserts fail for a blank UUID, a missing logged-in user or an unknown delivery.
        // Acceptance is needed only when all of these hold: the delivery has a sender, the user is
        // not that sender, the subject matches a prefix and no disclaimer information is stored.
        // Every other case returns false.
        Assert.notNullOrEmpty(deliveryUuid, "No delivery uuid provided to check if disclaimer acceptance required");

        final IUser loggedInUser = securityManager.findLoggedInUser();
        Assert.notNull(loggedInUser, "Can not check if disclaimer acceptance is needed, since no user is logged in");

        final IDelivery delivery = deliveryNoCycleManager.findDeliveryByUuid(deliveryUuid);
        Assert.notNull(delivery, "Can not check if disclaimer acceptance is needed, since mandatory delivery is [" + deliveryUuid + "] is not found");

        // no disclaimer acceptance needed, if the user is the sender
        final ISender sender = delivery.getSender();

        // Conditions run left to right, so the subject is read only for a user who is not the
        // sender.
        if ((sender != null) && !StringUtils.equals(loggedInUser.getUuid(), sender.getUuid()) && isDisclaimerHandlingRequired(delivery.getMessage().getSubject())) {
            // have a look at the delivery, if the disclaimer information exists
            // empty disclaimer information indicates that no handling has been done so far
            // thus the acceptance is needed
            return StringUtils.isEmpty(delivery.getDisclaimerInformation());
        }

        return false;
    }

    @Override
    public boolean isDisclaimerHandlingRequired(final String deliverySubject) {
        // Example: with prefixes "SECRET, CONF" and the subject "  CONF report", the subject trims
        // to "CONF report". "SECRET" fails, and " CONF" trims to "CONF" and matches, so the result
        // is true. Matching uses startsWith, so it is case-sensitive, and a null subject is
        // treated as empty.
        boolean result = false;
        // we check if a disclaimer has to be acceptance or not!
        if (disclaimerEnabled) {
            // Writes the defaulted value back into the shared field, so a null setting stays
            // replaced for later calls.
            disclaimerPrefix = (String) StringUtils.defaultIfEmpty(disclaimerPrefix, "");
            final String[] prefixes = disclaimerPrefix.split(",");
            String subject = (String) StringUtils.defaultIfEmpty(deliverySubject, "");
            subject = subject.trim();
            if (ArrayUtils.isNotEmpty(prefixes)) {
                for (final String p : prefixes) {
                    // Each entry is trimmed here rather than when the setting is split, so spaces
                    // after commas do not matter.
                    if (subject.startsWith(StringUtils.trim(p))) {
                        result = true;
                        break;
                    }
                }
            } else {
                // the prefix is empty which matches everything
                // so let pass!
                result = true;
            }
        }
        return result;
    }

    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
        // Supplies the config manager read for the download protocol setting in
        // createDownloadTicketForDelivery.
        this.configManager = configManager;
    }

    @Autowired
    public void setDeliveryNoCycleManager(@Qualifier("deliveryNoCycleManager") final IDeliveryNoCycleManager deliveryNoCycleManager) {
        this.deliveryNoCycleManager = deliveryNoCycleManager;
    }

    @Autowired
    public void setDeliveryRepository(final IDeliveryRepository deliveryRepository) {
        this.deliveryRepository = deliveryRepository;
    }

    public void setDisclaimerEnabled(final boolean disclaimerEnabled) {
        // Not @Autowired; it replaces the value injected from
        // dravanix.disclaimer.download.enabled.
        this.disclaimerEnabled = disclaimerEnabled;
    }

    public void setDisclaimerPrefix(final String disclaimerPrefix) {
        // Replaces the configured prefix list, and the new value takes effect on the next
        // disclaimer check.
        this.disclaimerPrefix = disclaimerPrefix;
    }

    /**
     * Sets the download ticket repository.
     * @param downloadTicketRepository the download ticket repository. Must not be NULL!
     */
    @Autowired
    public void setDownloadTicketRepository(IDownloadTicketRepository downloadTicketRepository) {
        this.downloadTicketRepository = downloadTicketRepository;
    }

    /**
     * Sets the download transfer manager.
     * @param downloadTransferManager the download transfer manager. Must not be NULL!
     */
    @Autowired
    public void setDownloadTransferManager(@Qualifier("downloadTransferManager") final IDownloadTransferManager downloadTransferManager) {
        this.downloadTransferManager = downloadTransferManager;
    }

    @Autowired
    public void setNotifyAboutDownloadCommittedService(final NotifyAboutDownloadCommittedService notifyAboutDownloadCommittedService) {
        this.notifyAboutDownloadCommittedService = notifyAboutDownloadCommittedService;
    }

    @Autowired
    public void setSecurityManager(@Qualifier("securityManager") final ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    @Autowired
    public void setServerEventPublisher(IServerEventPublisher serverEventPublisher) {
        this.serverEventPublisher = serverEventPublisher;
    }

    @SuppressWarnings("unused")
    @Autowired
    public void setShareManager(@Qualifier("shareManager") final IShareManager shareManager) {
        // Supplies shareManager, which createDownloadTicketForDelivery uses to list the delivery
        // share's children.
        this.shareManager = shareManager;
    }

    @SuppressWarnings("unused")
    @Autowired
    public void setShareRepository(final IShareRepository shareRepository) {
        // Supplies shareRepository, used for the share lookup in createDownloadTicket and the
        // all-downloaded check.
        this.shareRepository = shareRepository;
    }

    @SuppressWarnings("unused")
    @Autowired
    public void setDeliveryShareRepository(final IDeliveryShareRepository deliveryShareRepository) {
        // Supplies deliveryShareRepository, used to resolve a ticket's DeliveryShare sender before
        // marking its delivery.
        this.deliveryShareRepository = deliveryShareRepository;
    }

}

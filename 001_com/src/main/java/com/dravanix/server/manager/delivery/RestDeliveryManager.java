/*
 * Creates deliveries from a semicolon-separated recipient string, commits them once content is
 * present, and commits downloads of delivered shares. A delivery is created first by
 * createDelivery or createDeliveryAndAuthorizeUploadTicket, which saves the share and registers
 * one delivery per recipient. commitDelivery is called later with the same share UUID: it checks
 * the folder's upload ticket and children, commits the ticket, and then delivers. All ticket work
 * goes through the ticket manager, which is injected by bean name and can be replaced through its
 * setter; the share and delivery managers do the persistence.
 */
package com.dravanix.server.manager.delivery;

import com.dravanix.dto.SubmitTicketDTO;
import com.dravanix.exception.DeliveryWithoutFilesNotAllowedException;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.delivery.exception.EmailValidationException;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.manager.transfer.AbstractRestUploadManager;
import com.dravanix.server.manager.transfer.IRestTransferTicketManager;
import com.dravanix.server.service.IRestDeliveryService;
import com.dravanix.util.DateTimeUtil;
import com.dravanix.util.ValidationUtil;

import jakarta.annotation.Resource;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Provides REST services for creating and committing deliveries and for committing delivery downloads.
 */
@Log4j2
@Service
@RequiredArgsConstructor
public class RestDeliveryManager extends AbstractRestUploadManager implements IRestDeliveryService {

    public static final String RECIPIENT_SEPARATOR = ";";

    private final IShareManager shareManager;

    private final IDeliveryManager deliveryManager;

    private final ISecurityManager securityManager;

    /**
     * Injected by bean name instead of through the constructor, so setTicketManager can swap it
     * after construction.
     */
    @Resource(name = "restTransferTicketManager")
    private IRestTransferTicketManager ticketManager;

    /**
     * Bound to a configuration property; when it is false, commitDelivery refuses a delivery that
     * has no files unless its ticket is a submit ticket.
     */
    @Value("${dravanix.delivery.allow.no.files}")
    @Setter
    private boolean allowDeliveriesWithoutFiles;

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void commitDelivery(String deliveryShareUuid, String clientIdentifier) throws Exception {
        String namespace = getNamespace(clientIdentifier);

        // The exception is thrown only when all three hold: the ticket's class is neither
        // SubmitTicketDTO nor a supertype of it, the share has no children, and empty deliveries
        // are disabled.
        if (!getTicketManager().getUploadTicketForFolder(deliveryShareUuid).getClass().isAssignableFrom(SubmitTicketDTO.class)
                && CollectionUtils.isEmpty(shareManager.findChildren(deliveryShareUuid))
                && !allowDeliveriesWithoutFiles) {
            throw new DeliveryWithoutFilesNotAllowedException(
                    "No files in delivery [" + deliveryShareUuid + "] and delivery without files is disabled");
        }

        // The share is loaded only after the file check passes, and the ticket is committed before
        // deliver runs.
        IDeliveryShare share = deliveryManager.findDeliveryShareByUuid(deliveryShareUuid);

        getTicketManager().commitDelivery(
                share, namespace);

        deliveryManager.deliver(deliveryShareUuid, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void commitDeliveryDownload(String deliveryShareUuid, String callingAgent) throws Exception {

        // Only null is rejected here; any other string goes on to the lookup.
        if (deliveryShareUuid == null) {
            throw new InvalidParameterException("deliveryShareUuid should not be empty");
        }

        IDeliveryShare share = deliveryManager.findDeliveryShareByUuid(deliveryShareUuid);

        // An unknown UUID stops the call here, so the ticket manager never receives a null share.
        if (share == null) {
            throw new IllegalStateException("Delivery Share does not exist");
        }

        ticketManager.commitDeliveryDownload(share, callingAgent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public IDeliveryShare createDelivery(final String subject,
                                         final String message, final int securityLevel,
                                         final String recipients, final int expirationPeriodDays, boolean isSecuFormDelivery) throws Exception {

        final long expiryDate = DateTimeUtil.daysToMillis(expirationPeriodDays);

        // Recipients are parsed, validated and checked against the logged-in user before the share
        // is saved, so a bad address fails before anything is created.
        List<String> mailAddresses = parseRecipientAddresses(recipients);
        IUser loggedInUser = securityManager.findLoggedInUser();

        deliveryManager.checkRecipients(mailAddresses, loggedInUser, false);

        // The share must exist before registerDeliveries can attach the subject, message and
        // recipients to it.
        IDeliveryShare share = shareManager.createAndSaveDeliveryShareForWebUpload(securityLevel, expiryDate, isSecuFormDelivery);

        deliveryManager.registerDeliveries(share, subject, message, mailAddresses);

        return share;
    }

    /**
     * Resolves the namespace first, then creates a non-form delivery and authorizes an upload
     * ticket for it with the same security level.
     */
    @Override
    @Transactional
    public IDeliveryShare createDeliveryAndAuthorizeUploadTicket(String subject, String message, int securityLevel, String recipients, int expirationPeriodDays, String clientIdentifier) throws Exception {

        String namespace = getNamespace(clientIdentifier);

        IDeliveryShare share = createDelivery(subject, message, securityLevel, recipients, expirationPeriodDays, false);

        getTicketManager().createAndAuthorizeTransferTicketForDelivery(
                share, securityLevel, namespace);

        return share;
    }

    @Override
    public List<String> parseRecipientAddresses(String addressesString) {

        log.debug("Parsing, splitting and validating recipients [{}]", addressesString);

        String[] recipientAddresses = addressesString.split(RECIPIENT_SEPARATOR);

        for (String recipient : recipientAddresses) {

            // The first invalid address aborts the whole list, and none of the addresses is
            // returned.
            if (!ValidationUtil.isEmailValid(recipient)) {
                throw new EmailValidationException("The email address [" + recipient + "] is not valid.");
            }
        }

        // Arrays.asList gives a fixed-size list backed by the split array.
        return Arrays.asList(recipientAddresses);
    }

    private IRestTransferTicketManager getTicketManager() {
        return ticketManager;
    }

    public void setTicketManager(IRestTransferTicketManager ticketManager) {
        this.ticketManager = ticketManager;
    }
}

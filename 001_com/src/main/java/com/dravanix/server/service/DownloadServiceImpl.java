/*
 * Lets callers with the anonymous role get a download ticket for a delivery and ask whether a
 * disclaimer has to be handled first. Each call is delegated to the download manager. Ticket
 * creation runs in a transaction and maps the manager's ticket to DownloadTicketDTO before
 * returning it. Both collaborators are set through autowired setters guarded by denyAll.
 */
package com.dravanix.server.service;

import com.dravanix.dto.DownloadTicketDTO;
import com.dravanix.exception.DownloadException;
import com.dravanix.exception.transfer.ReviewNotYetFinishedException;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.server.dto.DTOAssembler;
import com.dravanix.server.manager.download.IDownloadManager;
import com.dravanix.service.IDownloadService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of download service.
 */
@Component("downloadService")
public class DownloadServiceImpl implements IDownloadService {

    /**
     * Default Dto assembler.
     */
    private DTOAssembler assembler;

    /**
     * Download manager.
     */
    private IDownloadManager downloadManager;

    /**
     * The caller is admitted if either the recipient delivery check or the sender delivery check
     * passes. The client IP goes to the manager along with the UUID. DownloadException and
     * ReviewNotYetFinishedException from the manager propagate unchanged.
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS') and (checkParam('recipientAccessDeliveryPermissionChecker') or checkParam('senderAccessDeliveryPermissionChecker'))")
    @Transactional
    public IDownloadTicket createDownloadTicketForDelivery(String deliveryUuid, String clientIpAddress) throws DownloadException, ReviewNotYetFinishedException {

        IDownloadTicket ticket = downloadManager.createDownloadTicketForDelivery(deliveryUuid, clientIpAddress);
        return assembler.map(ticket, DownloadTicketDTO.class);
    }

    /**
     * Requires the recipient check only; the sender check does not admit callers here.
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS') and checkParam('recipientAccessDeliveryPermissionChecker')")
    public boolean isDisclaimerAcceptanceRequired(String deliveryUuid) {

        return downloadManager.isDisclaimerAcceptanceRequired(deliveryUuid);
    }

    /**
     * Takes a delivery subject rather than a UUID, so no delivery check applies and only the
     * anonymous role is needed.
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public boolean isDisclaimerHandlingRequired(String deliverySubject) {

        return downloadManager.isDisclaimerHandlingRequired(deliverySubject);
    }

    @Autowired
    @PreAuthorize("denyAll")
    public void setAssembler(DTOAssembler assembler) {
        this.assembler = assembler;
    }

    @Autowired
    @PreAuthorize("denyAll")
    public void setDownloadManager(IDownloadManager downloadManager) {

        this.downloadManager = downloadManager;
    }
}

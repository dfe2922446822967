/*
 * Returns a share's upload ticket to senders. The ticket is looked up by the share's UUID through
 * the upload manager and returned as an UploadTicketDTO. The assembler and the manager are both
 * injected through autowired setters, which must have run before any lookup.
 */
package com.dravanix.server.service;

import com.dravanix.dto.UploadTicketDTO;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.server.dto.DTOAssembler;
import com.dravanix.server.manager.upload.IUploadManager;
import com.dravanix.service.IUploadService;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Log4j2
@Component("uploadService")
public class UploadServiceImpl implements IUploadService {
    private DTOAssembler assembler;
    private IUploadManager uploadManager;

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_SENDER') and checkParam('accessNodePermissionChecker')")
    @Transactional
    public IUploadTicket findUploadTicketByShareUuid(final String shareUuid) {
        // Because the method is @Transactional, the lookup and the mapping run inside one
        // transaction; access needs ROLE_SENDER and the parameter permission check together.
        final IUploadTicket uploadTicket = this.uploadManager.findUploadTicketByShareUuid(shareUuid);
        return this.assembler.map(uploadTicket, UploadTicketDTO.class);
    }

    /**
     * @param assembler The Dto assembler to set.
     */
    @Autowired
    @PreAuthorize("denyAll")
    public void setAssembler(final DTOAssembler assembler) {
        this.assembler = assembler;
    }

    /**
     * @param uploadManager The {@link IUploadManager} to set.
     */
    @Autowired
    @PreAuthorize("denyAll")
    public void setUploadManager(final IUploadManager uploadManager) {
        this.uploadManager = uploadManager;
    }
}

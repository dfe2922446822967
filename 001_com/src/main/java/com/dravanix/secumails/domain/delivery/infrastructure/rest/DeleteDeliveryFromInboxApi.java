/*
 * Exposes a DELETE endpoint that lets a logged-in receiver remove a delivery from their own inbox
 * by its UUID, resolving the current user from the security manager and passing both to the
 * DeleteDeliveryFromInbox use case inside one transaction.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.rest;

import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.application.DeleteDeliveryFromInbox;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.rest.ApiService;

import lombok.extern.log4j.Log4j2;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Log4j2
@RestController("deleteDeliveryFromInboxApi")
@RequestMapping("/api/2/delivery")
public class DeleteDeliveryFromInboxApi extends ApiService {

    private final DeleteDeliveryFromInbox deleteDeliveryFromInbox;
    private final ISecurityManager securityManager;

    public DeleteDeliveryFromInboxApi(DeleteDeliveryFromInbox deleteDeliveryFromInbox, ISecurityManager securityManager) {
        this.deleteDeliveryFromInbox = deleteDeliveryFromInbox;
        this.securityManager = securityManager;
    }

    /**
     * Only callers with ROLE_RECEIVER pass the PreAuthorize check. The method returns nothing, so
     * success is an empty response, and any failure surfaces as an exception from the use case,
     * which also rolls back the transaction.
     */
    @DeleteMapping("/inbox/{deliveryUuid}")
    @PreAuthorize("hasRole('ROLE_RECEIVER')")
    @Transactional
    public void deleteDelivery(@PathVariable String deliveryUuid) {
        IUser user = securityManager.findLoggedInUser();
        deleteDeliveryFromInbox.deleteDelivery(user, deliveryUuid);
    }
}

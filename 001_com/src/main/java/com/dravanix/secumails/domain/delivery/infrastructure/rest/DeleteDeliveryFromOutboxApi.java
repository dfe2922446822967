/*
 * Exposes a DELETE endpoint that lets a logged-in sender remove a delivery from their outbox,
 * looking the current user up through the security manager and passing it with the path value to
 * the DeleteDeliveryFromOutbox use case in one transaction.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.rest;

import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.application.DeleteDeliveryFromOutbox;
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
@RestController("deleteDeliveryFromOutboxApi")
@RequestMapping("/api/2/delivery")
public class DeleteDeliveryFromOutboxApi extends ApiService {

    private final DeleteDeliveryFromOutbox deleteDeliveryFromOutbox;
    private final ISecurityManager securityManager;

    public DeleteDeliveryFromOutboxApi(DeleteDeliveryFromOutbox deleteDeliveryFromOutbox, ISecurityManager securityManager) {
        this.deleteDeliveryFromOutbox = deleteDeliveryFromOutbox;
        this.securityManager = securityManager;
    }

    /**
     * The path value here is a delivery share UUID, not the delivery UUID used by the inbox
     * delete. Only callers with ROLE_SENDER pass the PreAuthorize check, and failures surface as
     * exceptions from the use case.
     */
    @DeleteMapping("/outbox/{deliveryShareUuid}")
    @PreAuthorize("hasRole('ROLE_SENDER')")
    @Transactional
    public void deleteDelivery(@PathVariable String deliveryShareUuid) {
        IUser user = securityManager.findLoggedInUser();
        deleteDeliveryFromOutbox.deleteDelivery(user, deliveryShareUuid);
    }
}

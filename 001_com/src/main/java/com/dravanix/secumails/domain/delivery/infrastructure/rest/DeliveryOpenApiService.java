/*
 * Provides the POST endpoint through which a receiver opens a delivery in their inbox. It resolves
 * the logged-in user, asks OpenDeliveryService to open the delivery with the given UUID, and
 * returns the delivery in the same wrapper used by the inbox detail endpoint.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.rest;

import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.application.OpenDeliveryService;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.InboxDeliveryToDisplay;
import com.dravanix.secumails.domain.delivery.infrastructure.rest.dto.InboxDeliveryRESTWrapper;
import com.dravanix.secumails.domain.delivery.model.DeliveryError;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.rest.ApiService;

import io.vavr.control.Either;

import lombok.extern.log4j.Log4j2;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Log4j2
@RestController("deliveryOpenApiService")
@RequestMapping("/api/2/delivery/inbox")
public class DeliveryOpenApiService extends ApiService {

    private final OpenDeliveryService openDeliveryService;
    private final ISecurityManager securityManager;

    public DeliveryOpenApiService(OpenDeliveryService openDeliveryService, ISecurityManager securityManager) {
        this.openDeliveryService = openDeliveryService;
        this.securityManager = securityManager;
    }

    /**
     * A POST is used rather than a GET because the open operation goes through a service that acts
     * on the delivery. The operation runs in one transaction and requires ROLE_RECEIVER.
     */
    @PostMapping("/openDelivery/{deliveryUuid}")
    @PreAuthorize("hasRole('ROLE_RECEIVER')")
    @Transactional
    public InboxDeliveryRESTWrapper openDelivery(@PathVariable String deliveryUuid) {
        IUser user = securityManager.findLoggedInUser();
        Either<DeliveryError, InboxDeliveryToDisplay> inboxDeliveryToDisplay = openDeliveryService.openDelivery(user, deliveryUuid);
        // A Left result is not returned as data. Its reason's error code becomes the message of an
        // IllegalArgumentException, matching how the inbox detail endpoint reports errors.
        return new InboxDeliveryRESTWrapper(inboxDeliveryToDisplay.getOrElseThrow(errorCode -> new IllegalArgumentException(errorCode.getReason().getErrorCode())));
    }
}

/*
 * Serves a receiver's inbox over REST as a paged, filtered list and as a single delivery. Both
 * endpoints first resolve the logged-in user through the security manager, then delegate to an
 * application service. The list endpoint wraps the result's deliveries and page data in REST
 * wrappers. The single-delivery endpoint unwraps a vavr Either, so a DeliveryError becomes an
 * exception instead of a body.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.rest;

import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.application.GetInbox;
import com.dravanix.secumails.domain.delivery.application.GetInboxDeliveryService;
import com.dravanix.secumails.domain.delivery.application.dto.InboxDto;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.InboxDeliveryToDisplay;
import com.dravanix.secumails.domain.delivery.application.model.InboxDeliveryFilter;
import com.dravanix.secumails.domain.delivery.application.model.StateFilter;
import com.dravanix.secumails.domain.delivery.infrastructure.rest.dto.InboxDeliveryRESTListWrapper;
import com.dravanix.secumails.domain.delivery.infrastructure.rest.dto.InboxDeliveryRESTWrapper;
import com.dravanix.secumails.domain.delivery.infrastructure.rest.dto.PageREST;
import com.dravanix.secumails.domain.delivery.model.DeliveryError;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.rest.ApiService;
import com.dravanix.server.util.PageInformation;

import io.vavr.control.Either;

import lombok.extern.log4j.Log4j2;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Log4j2
@RestController("deliveryInboxApi")
@RequestMapping("/api/2/delivery")
public class DeliveryInboxApi extends ApiService {

    /**
     * Looks up one inbox delivery and returns either its display form or a DeliveryError.
     */
    private final GetInboxDeliveryService getInboxDeliveryService;
    private final GetInbox getInbox;
    private final ISecurityManager securityManager;

    public DeliveryInboxApi(
            GetInboxDeliveryService getInboxDeliveryService,
            GetInbox getInbox,
            ISecurityManager securityManager
    ) {
        this.getInboxDeliveryService = getInboxDeliveryService;
        this.getInbox = getInbox;
        this.securityManager = securityManager;
    }

    /**
     * The optional stateFilter and searchTerm go into an InboxDeliveryFilter, and a missing filter
     * arrives as null. Sorting defaults to createdDate and is always descending, because "desc" is
     * fixed when the PageInformation is built.
     */
    @GetMapping("/inbox")
    @PreAuthorize("hasRole('ROLE_RECEIVER')")
    @Transactional
    public InboxDeliveryRESTListWrapper getInboxMails(
            @RequestParam(required = false) StateFilter[] stateFilter,
            @RequestParam(required = false) String searchTerm,
            @RequestParam(required = false, defaultValue = "createdDate") String orderBy,
            @RequestParam(required = false, defaultValue = "50") int pageSize,
            @RequestParam(required = false, defaultValue = "0") int page
    ) {
        // Bounds the page size before any lookup: with pageSize=0 or 201 the request fails with
        // IllegalArgumentException, while 1, 50 (the default) and 200 pass. The page index itself
        // is not checked here.
        if (pageSize < 1 || pageSize > 200) {
            throw new IllegalArgumentException("The page size must be between 1 and 200");
        }
        IUser user = securityManager.findLoggedInUser();
        InboxDeliveryFilter inboxDeliveryFilter = new InboxDeliveryFilter(stateFilter, searchTerm);
        InboxDto inboxDeliveries = getInbox.getInbox(user, inboxDeliveryFilter, new PageInformation(page, pageSize, orderBy, "desc"));

        return new InboxDeliveryRESTListWrapper(inboxDeliveries.deliveries(), PageREST.from(inboxDeliveries.page()));
    }

    /**
     * Returns the delivery for the logged-in receiver. On a Left value, getOrElseThrow turns the
     * error's reason code into the message of an IllegalArgumentException, so callers see the code
     * string rather than a wrapped error.
     */
    @GetMapping("/inbox/{deliveryUuid}")
    @PreAuthorize("hasRole('ROLE_RECEIVER')")
    @Transactional
    public InboxDeliveryRESTWrapper getInboxDelivery(@PathVariable("deliveryUuid") String uuid) {
        IUser user = securityManager.findLoggedInUser();
        Either<DeliveryError, InboxDeliveryToDisplay> inboxDeliveryToDisplay = getInboxDeliveryService.getDelivery(user, uuid);
        return new InboxDeliveryRESTWrapper(inboxDeliveryToDisplay.getOrElseThrow(errorCode -> new IllegalArgumentException(errorCode.getReason().getErrorCode())));
    }
}

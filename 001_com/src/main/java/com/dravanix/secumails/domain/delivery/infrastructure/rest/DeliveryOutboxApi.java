/*
 * Serves a sender's outbox over REST as a paged, filtered list and as a single delivery share.
 * Each endpoint resolves the logged-in user, delegates to GetOutbox or GetOutboxDeliveryService,
 * and adapts the result into REST wrapper types. The list and detail paths mirror the inbox API
 * but require ROLE_SENDER. Lookups that return an Either have their error side thrown as
 * IllegalArgumentException.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.rest;

import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.application.GetOutbox;
import com.dravanix.secumails.domain.delivery.application.GetOutboxDeliveryService;
import com.dravanix.secumails.domain.delivery.application.dto.OutboxDto;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.OutboxDeliveryToDisplay;
import com.dravanix.secumails.domain.delivery.application.model.OutboxDeliveryFilter;
import com.dravanix.secumails.domain.delivery.application.model.StateFilter;
import com.dravanix.secumails.domain.delivery.infrastructure.rest.dto.OutboxDeliveryRESTListWrapper;
import com.dravanix.secumails.domain.delivery.infrastructure.rest.dto.OutboxDeliveryRESTWrapper;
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
@RestController("deliveryOutboxApi")
@RequestMapping("/api/2/delivery")
public class DeliveryOutboxApi extends ApiService {

    /**
     * Fetches one outbox delivery by share UUID, returning either its display form or a
     * DeliveryError.
     */
    private final GetOutboxDeliveryService getOutboxDeliveryService;
    private final GetOutbox getOutbox;
    private final ISecurityManager securityManager;

    public DeliveryOutboxApi(GetOutboxDeliveryService getOutboxDeliveryService,
                             GetOutbox getOutbox,
                             ISecurityManager securityManager) {
        this.getOutboxDeliveryService = getOutboxDeliveryService;
        this.getOutbox = getOutbox;
        this.securityManager = securityManager;
    }

    /**
     * The optional state filters and search term form an OutboxDeliveryFilter, and missing ones
     * arrive as null. orderBy defaults to createdDate, and the direction is always "desc"
     * regardless of input.
     */
    @GetMapping("/outbox")
    @PreAuthorize("hasRole('ROLE_SENDER')")
    @Transactional
    public OutboxDeliveryRESTListWrapper getOutboxMails(
            @RequestParam(required = false) StateFilter[] stateFilter,
            @RequestParam(required = false) String searchTerm,
            @RequestParam(required = false, defaultValue = "createdDate") String orderBy,
            @RequestParam(required = false, defaultValue = "50") int pageSize,
            @RequestParam(required = false, defaultValue = "0") int page
    ) {
        // Rejects page sizes outside 1..200 before touching the user or the database. For example,
        // pageSize=500 throws, while the default 50 passes. Negative page indexes are not checked
        // here.
        if (pageSize < 1 || pageSize > 200) {
            throw new IllegalArgumentException("The page size must be between 1 and 200");
        }
        IUser user = securityManager.findLoggedInUser();
        OutboxDeliveryFilter outboxDeliveryFilter = new OutboxDeliveryFilter(stateFilter, searchTerm);
        // The paging values go through unchanged in a PageInformation. The returned OutboxDto
        // carries both the deliveries and the page metadata that PageREST.from converts for the
        // response.
        OutboxDto outbox = getOutbox.getOutbox(user, outboxDeliveryFilter, new PageInformation(page, pageSize, orderBy, "desc"));

        return new OutboxDeliveryRESTListWrapper(outbox.deliveries(), PageREST.from(outbox.page()));
    }

    @GetMapping("/outbox/{deliveryShareUuid}")
    @PreAuthorize("hasRole('ROLE_SENDER')")
    @Transactional
    public OutboxDeliveryRESTWrapper getOutboxDelivery(@PathVariable String deliveryShareUuid) {
        IUser user = securityManager.findLoggedInUser();
        // The argument order is share UUID first, then user, which is the reverse of the inbox
        // detail service.
        Either<DeliveryError, OutboxDeliveryToDisplay> outboxDeliveryToDisplay = getOutboxDeliveryService.getDelivery(deliveryShareUuid, user);
        // A DeliveryError on the Left side becomes an IllegalArgumentException whose message is
        // the reason's error code.
        return new OutboxDeliveryRESTWrapper(outboxDeliveryToDisplay.getOrElseThrow(errorCode -> new IllegalArgumentException(errorCode.getReason().getErrorCode())));
    }
}

/*
 * Exposes a GET endpoint that returns a delivery overview for receivers, fetched from
 * DeliveryOverviewService and wrapped for REST in one transaction.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.rest;

import com.dravanix.secumails.domain.delivery.application.DeliveryOverviewService;
import com.dravanix.secumails.domain.delivery.application.dto.delivery_overview.DeliveryOverview;
import com.dravanix.secumails.domain.delivery.infrastructure.rest.dto.DeliveryOverviewRESTWrapper;
import com.dravanix.server.rest.ApiService;

import lombok.extern.log4j.Log4j2;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Log4j2
@RestController("deliveryOverviewApiService")
@RequestMapping("/api/2/delivery")
public class DeliveryOverviewApiService extends ApiService {

    private final DeliveryOverviewService deliveryOverviewService;

    public DeliveryOverviewApiService(DeliveryOverviewService deliveryOverviewService) {
        this.deliveryOverviewService = deliveryOverviewService;
    }

    /**
     * The Java method is named getInboxMails, but it serves /overview. Access requires
     * ROLE_RECEIVER.
     */
    @GetMapping("/overview")
    @PreAuthorize("hasRole('ROLE_RECEIVER')")
    @Transactional
    public DeliveryOverviewRESTWrapper getInboxMails() {
        // No user is passed here, so the service call takes no argument that identifies the
        // caller.
        DeliveryOverview deliveryOverview = deliveryOverviewService.getDeliveryOverview();
        return new DeliveryOverviewRESTWrapper(deliveryOverview);
    }
}

/*
 * Builds the delivery overview for the logged-in user by pairing an inbox summary with an outbox
 * summary. Each summary holds a count of deliveries not yet downloaded, taken from
 * ICountNotDownloadedDeliveries.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.secumails.domain.delivery.application.dto.delivery_overview.DeliveryOverview;
import com.dravanix.secumails.domain.delivery.application.dto.delivery_overview.InboxOverview;
import com.dravanix.secumails.domain.delivery.application.dto.delivery_overview.OutboxOverview;

import org.springframework.stereotype.Service;

@Service
public class DeliveryOverviewService {

    private final ICountNotDownloadedDeliveries countNotDownloadedDeliveries;

    public DeliveryOverviewService(ICountNotDownloadedDeliveries countNotDownloadedDeliveries) {
        this.countNotDownloadedDeliveries = countNotDownloadedDeliveries;
    }

    /**
     * The argument order fixes the query order, inbox first and then outbox, and each count is its
     * own separate call.
     */
    public DeliveryOverview getDeliveryOverview() {
        return new DeliveryOverview(getInboxOverview(), getOutboxOverview());
    }

    private InboxOverview getInboxOverview() {
        long countNotDownloadedDeliveriesValue = this.countNotDownloadedDeliveries.countNotDownloadedReceivedDeliveriesOfCurrentLoggedInUser();
        return new InboxOverview(countNotDownloadedDeliveriesValue);
    }

    private OutboxOverview getOutboxOverview() {
        long countNotDownloadedDeliveriesValue = this.countNotDownloadedDeliveries.countNotDownloadedSentDeliveriesOfCurrentLoggedInUser();
        return new OutboxOverview(countNotDownloadedDeliveriesValue);
    }
}

/*
 * Counts the current user's received and sent deliveries that have not been downloaded yet. The
 * user is resolved through the security manager on each call. The inbox count comes from the
 * delivery repository and the outbox count from the delivery share repository.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;

import org.springframework.stereotype.Service;

@Service
public class CountNotDownloadedDeliveries implements ICountNotDownloadedDeliveries {
    private final IDeliveryShareRepository deliveryShareRepository;
    private final IDeliveryRepository deliveryRepository;
    private final ISecurityManager securityManager;


    public CountNotDownloadedDeliveries(IDeliveryShareRepository deliveryShareRepository, IDeliveryRepository deliveryRepository, ISecurityManager securityManager) {
        this.deliveryShareRepository = deliveryShareRepository;
        this.deliveryRepository = deliveryRepository;
        this.securityManager = securityManager;
    }

    @Override
    public long countNotDownloadedReceivedDeliveriesOfCurrentLoggedInUser() {
        // The user is looked up anew on every call, so the count belongs to whoever is logged in
        // when the method runs.
        final String loggedInUserUuid = securityManager.findLoggedInUser().getUuid();
        // deliveries in state 10 or lower have not been downloaded yet
        return deliveryRepository.countByRecipientUuidAndStateLessThanEqual(loggedInUserUuid, 10);
    }

    @Override
    public long countNotDownloadedSentDeliveriesOfCurrentLoggedInUser() {
        // Counts only shares created by the logged-in user, passing the delivery state argument 10
        // together with a fixed search pattern argument.
        final String loggedInUserUuid = securityManager.findLoggedInUser().getUuid();
        return deliveryShareRepository.countBySearchPatternAndCreatedByAndDeliveryStateAndPersistedAndNoSubmitShare("", loggedInUserUuid, 10);
    }
}

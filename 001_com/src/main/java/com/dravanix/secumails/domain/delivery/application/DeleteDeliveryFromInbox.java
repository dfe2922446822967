/*
 * Removes a delivery from its recipient's inbox by moving it to a new state and saving it. An
 * unknown UUID is ignored quietly, while a caller who is not the recipient gets an exception
 * instead of a silent no-op.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.state.IStateManager;
import com.dravanix.server.model.Delivery;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;
import com.dravanix.util.Assert;

import org.springframework.stereotype.Service;

@Service
public class DeleteDeliveryFromInbox {
    private final IDeliveryRepository deliveryRepository;
    private final IStateManager stateManager;

    public DeleteDeliveryFromInbox(IDeliveryRepository deliveryRepository, IStateManager stateManager) {
        this.deliveryRepository = deliveryRepository;
        this.stateManager = stateManager;
    }

    public void deleteDelivery(IUser loggedInUser, String deliveryUuid) {
        Assert.notNull(loggedInUser, "The logged-in user must not be null");
        Assert.notNullOrEmpty(deliveryUuid, "The delivery UUID must not be blank");

        // The result is cast to the concrete Delivery type, so the repository must return that
        // implementation for any stored delivery.
        final var delivery = (Delivery) deliveryRepository.findByUuid(deliveryUuid);

        if (delivery == null) {
            return;
        }

        if (canDeliveryBeDeleted(delivery, loggedInUser)) {
            // state 60 removes the delivery from the inbox
            stateManager.transitionTo(delivery, 60);
            // Saving after the transition persists the state change made by the state manager.
            deliveryRepository.save(delivery);
        }
    }

    /**
     * Returns true only when the user UUIDs match; every other case throws, so the false branch in
     * deleteDelivery is never taken.
     */
    private boolean canDeliveryBeDeleted(IDelivery delivery, IUser loggedInUser) {
        if (loggedInUser.getUuid().equals(delivery.getRecipient().getUuid())) {
            return true;
        }

        // Only the recipient may delete a delivery from the inbox
        throw new IllegalStateException("The logged-in user is not allowed to delete the delivery: " + delivery.getUuid());
    }
}

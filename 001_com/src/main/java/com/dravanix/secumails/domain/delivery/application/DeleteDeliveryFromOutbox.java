/*
 * Deletes a delivery share from the sender's outbox through the share service. The share is looked
 * up by UUID first, and a missing share ends the call quietly. Two gates then run in order: a
 * configuration flag must allow deleting shares, and the logged-in user must be the creator of the
 * share. If either gate fails, the code throws IllegalStateException rather than returning false.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.service.IShareService;
import com.dravanix.util.Assert;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class DeleteDeliveryFromOutbox {
    private final IShareService shareService;
    private final IDeliveryShareRepository deliveryShareRepository;
    private final IConfigManager configManager;

    /**
     * The share service injected here is the bean qualified as shareManager.
     */
    public DeleteDeliveryFromOutbox(@Qualifier("shareManager") IShareService shareService, IDeliveryShareRepository deliveryShareRepository, IConfigManager configManager) {
        this.shareService = shareService;
        this.deliveryShareRepository = deliveryShareRepository;
        this.configManager = configManager;
    }

    public void deleteDelivery(IUser loggedInUser, String deliveryShareUuid) {
        Assert.notNull(loggedInUser, "The logged-in user must not be null");
        Assert.notNullOrEmpty(deliveryShareUuid, "The delivery share UUID must not be blank");

        final var deliveryShare = deliveryShareRepository.findByUuid(deliveryShareUuid);
        if (deliveryShare == null) {
            return;
        }
        if (isAllowedToDeleteDelivery(deliveryShare, loggedInUser, deliveryShareUuid)) {
            shareService.deleteDeliveryShare(deliveryShareUuid);
        }
    }

    private boolean isAllowedToDeleteDelivery(IDeliveryShare deliveryShare, IUser loggedInUser, String deliveryShareUuid) {
        // The flag is checked before ownership, so while deleting is disabled even the creator
        // gets the exception, and its message names the requested UUID.
        final boolean isDeliveryShareMarkedAsDeletable = configManager.findValueBoolean("dravanix.delivery.share.deletable");
        if (!isDeliveryShareMarkedAsDeletable) {
            throw new IllegalStateException("Logged in user is not allowed to delete delivery [" + deliveryShareUuid + "]");
        }
        return isSenderOfDelivery(deliveryShare, loggedInUser);
    }

    /**
     * Compares the user's UUID with the share's createdBy value; a mismatch throws, and the
     * message carries the share's own UUID.
     */
    private boolean isSenderOfDelivery(IDeliveryShare deliveryShare, IUser loggedInUser) {
        if (loggedInUser.getUuid().equals(deliveryShare.getCreatedBy())) {
            return true;
        }

        // Access to delivery in outbox is restricted to this one user/peer case
        throw new IllegalStateException("The logged-in user is not allowed to delete the deliveryShare: " + deliveryShare.getUuid());
    }
}

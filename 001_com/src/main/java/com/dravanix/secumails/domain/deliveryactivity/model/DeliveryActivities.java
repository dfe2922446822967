/*
 * Port for reading a share's activity, which is empty when there is none, and for checking whether
 * a user may access that share.
 */
package com.dravanix.secumails.domain.deliveryactivity.model;

import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.model.DeliveryShareId;

import java.util.Optional;

public interface DeliveryActivities {
    Optional<DeliveryActivity> getDeliveryActivity(DeliveryShareId deliveryShareId);

    boolean isUserAllowedToaccessShare(DeliveryShareId deliveryShareId, IUser user);
}

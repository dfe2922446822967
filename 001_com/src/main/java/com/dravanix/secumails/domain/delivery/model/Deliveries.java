/*
 * Lookup contract for deliveries and delivery shares, returning Optional when a single uuid may
 * match nothing.
 */
package com.dravanix.secumails.domain.delivery.model;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.user.domain.user.model.SecutransferUser;

import java.util.List;
import java.util.Optional;

public interface Deliveries {

    Optional<IDelivery> findDeliveryByUuid(final String uuid);

    Optional<IDeliveryShare> findDeliveryShareByUuid(final String uuid);

    /**
     * Batch form of the share lookup, filtered by creator, so it returns a List rather than an
     * Optional.
     */
    List<IDeliveryShare> findAllByUuidInAndCreatedBy(final List<DeliveryShareId> listOfIds, final SecutransferUser createdBy);

}

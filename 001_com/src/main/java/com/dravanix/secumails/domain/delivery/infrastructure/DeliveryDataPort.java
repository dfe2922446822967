package com.dravanix.secumails.domain.delivery.infrastructure;

import java.util.Optional;

/**
 * Port to the data of delivery shares.
 */
public interface DeliveryDataPort {

    /** The delivery share with the given UUID; empty when it does not exist. */
    Optional<DeliveryShareDTO> loadDeliveryData(String deliveryShareUuid);
}

/*
 * Loads a delivery share through the delivery manager and flattens it into a DeliveryShareDTO for
 * the DeliveryDataPort. Subject, body and recipients come from the share's template message, and
 * the expiration period is converted to milliseconds.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.adapter;

import com.dravanix.model.IDeliveryShare;
import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryDataPort;
import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryShareDTO;
import com.dravanix.server.manager.delivery.IDeliveryManager;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class DeliveryShareDataAdapter implements DeliveryDataPort {

    protected final IDeliveryManager deliveryManager;

    @Override
    public Optional<DeliveryShareDTO> loadDeliveryData(String deliveryShareUuid) {

        var deliveryShare = deliveryManager.findDeliveryShareByUuid(deliveryShareUuid);
        // A missing share becomes an empty Optional rather than a DTO built from null.
        if (deliveryShare == null) return Optional.empty();

        var result = mapToServerToServerDeliveryDTO(deliveryShare);
        return Optional.of(result);
    }

    private DeliveryShareDTO mapToServerToServerDeliveryDTO(IDeliveryShare deliveryShare) {
        // UUID.fromString throws IllegalArgumentException if the stored uuid is malformed. The
        // expiration period is cast to long before being multiplied by 86,400,000, the
        // milliseconds in a day, so 30 gives 2,592,000,000, past the int maximum.
        return new DeliveryShareDTO(
                UUID.fromString(deliveryShare.getUuid()),
                deliveryShare.getDeliveryTemplate().getMessage().getSubject(),
                deliveryShare.getDeliveryTemplate().getMessage().getBody(),
                deliveryShare.getSecurityLevel(),
                deliveryShare.getDeliveryTemplate().getRecipients(),
                ((long) deliveryShare.getExpirationPeriod() * 24 * 60 * 60 * 1000)
        );
    }
}

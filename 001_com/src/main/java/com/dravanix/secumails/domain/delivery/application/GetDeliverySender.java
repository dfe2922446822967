/*
 * Resolves the sender address of a delivery from a raw identifier string and reports failures as
 * values in an Either rather than as exceptions. A blank identifier fails validation before any
 * lookup, an unknown identifier gives a domain error, and otherwise the sender's address is
 * wrapped in a DeliverySenderAddress.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.secumails.domain.delivery.model.Deliveries;
import com.dravanix.secumails.domain.delivery.model.DeliveryDomainError;
import com.dravanix.secumails.domain.delivery.model.DeliveryDomainErrorCode;
import com.dravanix.secumails.domain.delivery.model.DeliveryError;
import com.dravanix.secumails.domain.delivery.model.DeliverySenderAddress;
import com.dravanix.secumails.domain.delivery.model.DeliveryValidationError;
import com.dravanix.secumails.domain.delivery.model.DeliveryValidationErrorCode;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@AllArgsConstructor
public class GetDeliverySender {

    private final Deliveries deliveries;

    public Either<DeliveryError, DeliverySenderAddress> findDeliverySenderAddress(String potentialDeliveryId) {
        // Blank covers null, empty and whitespace-only input, so the repository is never queried
        // with such a value.
        if (StringUtils.isBlank(potentialDeliveryId))
            return Result.fail(DeliveryValidationError.from(DeliveryValidationErrorCode.DELIVERY_UUID_IS_NOT_VALID, DefaultArgumentNameCode.ID, ValidationErrorCode.INVALID));
        final var optionalDelivery = deliveries.findDeliveryByUuid(potentialDeliveryId);
        if (optionalDelivery.isEmpty())
            return Result.fail(DeliveryDomainError.from(DeliveryDomainErrorCode.DELIVERY_DOES_NOT_EXIST));
        // The optional is known to be non-empty here, so get() cannot throw.
        return Result.success(DeliverySenderAddress.from(optionalDelivery.get().getSender().getAddress()));
    }
}

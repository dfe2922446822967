/*
 * Looks up the phone number of a delivery's recipient by delivery UUID. It returns the number as
 * DeliveryRecipientPhoneNumber, or a validation or domain error on the Left of the Either. A blank
 * ID fails validation, an unknown delivery yields DELIVERY_DOES_NOT_EXIST, and a recipient without
 * a phone yields USER_DOES_NOT_HAVE_PHONE_NUMBER.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.model.Deliveries;
import com.dravanix.secumails.domain.delivery.model.DeliveryDomainError;
import com.dravanix.secumails.domain.delivery.model.DeliveryDomainErrorCode;
import com.dravanix.secumails.domain.delivery.model.DeliveryError;
import com.dravanix.secumails.domain.delivery.model.DeliveryRecipientPhoneNumber;
import com.dravanix.secumails.domain.delivery.model.DeliveryValidationError;
import com.dravanix.secumails.domain.delivery.model.DeliveryValidationErrorCode;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@RequiredArgsConstructor
public class GetDeliveryRecipient {
    private final Deliveries deliveries;

    public Either<DeliveryError, DeliveryRecipientPhoneNumber> findDeliveryRecipientPhoneNumber(String potentialDeliveryId) {
        if (StringUtils.isBlank(potentialDeliveryId)) {
            return Result.fail(DeliveryValidationError.from(
                    DeliveryValidationErrorCode.DELIVERY_UUID_IS_NOT_VALID,
                    DefaultArgumentNameCode.ID,
                    ValidationErrorCode.INVALID
            ));
        }

        final Optional<IDelivery> potentialDelivery = deliveries.findDeliveryByUuid(potentialDeliveryId);

        if (potentialDelivery.isEmpty()) {
            return Result.fail(DeliveryDomainError.from(DeliveryDomainErrorCode.DELIVERY_DOES_NOT_EXIST));
        }

        // The recipient is cast to IUser, so it must be a user object: another recipient type
        // raises ClassCastException, and a null recipient raises NullPointerException.
        final String phone = ((IUser) potentialDelivery.get().getRecipient()).getPhone();
        // Only null counts as missing, so an empty phone string is still passed to
        // DeliveryRecipientPhoneNumber.from.
        if (phone != null) {
            return Result.success(DeliveryRecipientPhoneNumber.from(phone));
        }
        return Result.fail(DeliveryDomainError.from(DeliveryDomainErrorCode.USER_DOES_NOT_HAVE_PHONE_NUMBER));
    }
}

/*
 * Loads a delivery for the authenticated user and runs the access check on it. The ID and the user
 * are validated first. Then the delivery and its delivery share are both looked up by the same
 * UUID, and if either is missing the call fails with DELIVERY_DOES_NOT_EXIST. A recipient user is
 * chosen, and that user's two-factor obligation gives the security level. GetDeliveryService
 * decides access from all of these, and every failure comes back as the Left of the Either rather
 * than as an exception.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.model.Deliveries;
import com.dravanix.secumails.domain.delivery.model.DeliveryDomainError;
import com.dravanix.secumails.domain.delivery.model.DeliveryDomainErrorCode;
import com.dravanix.secumails.domain.delivery.model.DeliveryError;
import com.dravanix.secumails.domain.delivery.model.DeliveryValidationError;
import com.dravanix.secumails.domain.delivery.model.DeliveryValidationErrorCode;
import com.dravanix.secumails.domain.delivery.model.GetDeliveryService;
import com.dravanix.service.ISecurityService;
import com.dravanix.service.user.IUserService;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@RequiredArgsConstructor
public class GetDelivery {
    private final Deliveries deliveries;
    private final GetDeliveryService getDeliveryService;
    private final IUserService userService;
    private final ISecurityService securityService;

    public Either<DeliveryError, IDelivery> findDelivery(String potentialDeliveryId, IUser currentlyAuthenticatedUser) {
        // Blank covers null, empty and whitespace-only IDs alike.
        if (StringUtils.isBlank(potentialDeliveryId)) {
            return Result.fail(DeliveryValidationError.from(
                    DeliveryValidationErrorCode.DELIVERY_UUID_IS_NOT_VALID,
                    DefaultArgumentNameCode.ID,
                    ValidationErrorCode.INVALID
            ));
        }

        // A null user fails with the same argument name code ID as a bad delivery UUID; only the
        // error code tells the two cases apart.
        if (currentlyAuthenticatedUser == null) {
            return Result.fail(DeliveryValidationError.from(DeliveryValidationErrorCode.DELIVERY_USER_IS_NOT_VALID,
                    DefaultArgumentNameCode.ID, ValidationErrorCode.INVALID));
        }
        final Optional<IDelivery> potentialDelivery = deliveries.findDeliveryByUuid(potentialDeliveryId);

        if (potentialDelivery.isEmpty()) {
            return Result.fail(DeliveryDomainError.from(DeliveryDomainErrorCode.DELIVERY_DOES_NOT_EXIST));
        }

        // The share is looked up with the delivery's UUID, so both records must carry one
        // identifier.
        final Optional<IDeliveryShare> potentialDeliveryShare = deliveries.findDeliveryShareByUuid(potentialDeliveryId);

        if (potentialDeliveryShare.isEmpty()) {
            return Result.fail(DeliveryDomainError.from(DeliveryDomainErrorCode.DELIVERY_DOES_NOT_EXIST));
        }

        final var deliveryShare = potentialDeliveryShare.get();

        // For a share at security level 0 the authenticated user serves as the recipient.
        // Otherwise the user is looked up by the address from checkMailRecipient, and that lookup
        // may yield null, which fails below.
        final IUser recipient = isLvl1Delivery(deliveryShare) ?
                currentlyAuthenticatedUser : userService.findUserByEmail(checkMailRecipient(potentialDelivery));

        if (recipient == null) {
            return Result.fail(DeliveryValidationError.from(
                    DeliveryValidationErrorCode.DELIVERY_USER_IS_NOT_VALID,
                    DefaultArgumentNameCode.ID,
                    ValidationErrorCode.INVALID
            ));
        }

        // The TFA obligation is computed for the recipient, not the caller, whenever the two
        // differ.
        final var securityLevelForDelivery = securityService.checkTfaObligationForUser(recipient);
        final var accessValidationResult = getDeliveryService.checkAccessOnDelivery(
                potentialDelivery.get(),
                deliveryShare,
                currentlyAuthenticatedUser,
                recipient,
                securityLevelForDelivery
        );

        if (Result.hasFailed(accessValidationResult)) {
            return Result.fail(accessValidationResult.getLeft());
        }

        return Either.right(accessValidationResult.get());
    }

    private boolean isLvl1Delivery(IDeliveryShare deliveryShare) {
        return deliveryShare.getSecurityLevel() == 0;
    }

    /**
     * Takes the recipient's address, or the sender's when no recipient is set; orElseThrow cannot
     * fire, because an empty Optional has already returned earlier.
     */
    private String checkMailRecipient(Optional<IDelivery> potentialDelivery) {
        final IDelivery delivery = potentialDelivery.orElseThrow();
        return (delivery.getRecipient() == null) ? delivery.getSender().getAddress() : delivery.getRecipient().getAddress();
    }
}

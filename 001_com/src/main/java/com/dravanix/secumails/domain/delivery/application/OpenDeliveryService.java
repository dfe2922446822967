/*
 * Opens a delivery for its recipient. The share is loaded by delivery id, mapped to an inbox
 * display item, and the user's own delivery is picked from it by address. Depending on attachments
 * and security level, the item is either returned at once or the delivery is marked as read
 * through the service ACL and then mapped again. If either lookup comes back empty, the result is
 * a DELIVERY_DOES_NOT_EXIST error.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.application.dto.SecurityLevel;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.InboxDeliveryToDisplay;
import com.dravanix.secumails.domain.delivery.application.wrapper.DeliveryShareWrapper;
import com.dravanix.secumails.domain.delivery.infrastructure.acl.DeliveryServiceACL;
import com.dravanix.secumails.domain.delivery.infrastructure.acl.DeliveryShareACL;
import com.dravanix.secumails.domain.delivery.model.DeliveryDomainError;
import com.dravanix.secumails.domain.delivery.model.DeliveryDomainErrorCode;
import com.dravanix.secumails.domain.delivery.model.DeliveryError;

import io.vavr.control.Either;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class OpenDeliveryService {

    private final DeliveryServiceACL deliveryServiceACL;
    private final ShareToInboxDeliveryMapper shareToInboxDeliveryMapper;
    private final DeliveryShareACL deliveryShareACL;

    public OpenDeliveryService(DeliveryServiceACL deliveryServiceACL, ShareToInboxDeliveryMapper shareToInboxDeliveryMapper, DeliveryShareACL deliveryShareACL) {
        this.deliveryServiceACL = deliveryServiceACL;
        this.deliveryShareACL = deliveryShareACL;
        this.shareToInboxDeliveryMapper = shareToInboxDeliveryMapper;
    }

    public Either<DeliveryError, InboxDeliveryToDisplay> openDelivery(IUser loggedInUser, String deliveryUuid) {
        final DeliveryShareWrapper deliveryShareWrapper = deliveryShareACL.getDeliveryShareWrapperByDeliveryId(deliveryUuid);
        final Optional<InboxDeliveryToDisplay> inboxDeliveryToDisplay = shareToInboxDeliveryMapper.computeInboxDeliveryToDisplay(loggedInUser, deliveryShareWrapper);

        if (inboxDeliveryToDisplay.isEmpty()) {
            return Either.left(DeliveryDomainError.from(DeliveryDomainErrorCode.DELIVERY_DOES_NOT_EXIST));
        }

        // The delivery to mark is picked by the logged-in user's address, not by the uuid passed
        // in.
        final var optionalDelivery = deliveryShareWrapper.getDeliveryForUser(loggedInUser.getAddress());

        if (optionalDelivery.isEmpty()) {
            return Either.left(DeliveryDomainError.from(DeliveryDomainErrorCode.DELIVERY_DOES_NOT_EXIST));
        }

        // Deliveries with attachments are only marked as read on opening at security level 4
        if (!inboxDeliveryToDisplay.get().attachments().isEmpty() && inboxDeliveryToDisplay.get().metadata().getSecurityLevel() != SecurityLevel.LEVEL_4) {
            return Either.right(inboxDeliveryToDisplay.get());
        }

        // The flag tells the service whether there were attachments, and it can be true only on
        // the LEVEL_4 path.
        deliveryServiceACL.markDeliveryAsRead(optionalDelivery.get(), !inboxDeliveryToDisplay.get().attachments().isEmpty());

        // The share is mapped again after marking, so the returned item is built after the update
        // instead of reusing the earlier one.
        return shareToInboxDeliveryMapper.computeInboxDeliveryToDisplay(loggedInUser, deliveryShareWrapper)
                .<Either<DeliveryError, InboxDeliveryToDisplay>>map(Either::right)
                .orElseGet(() -> Either.left(DeliveryDomainError.from(DeliveryDomainErrorCode.DELIVERY_DOES_NOT_EXIST)));
    }
}

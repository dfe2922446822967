/*
 * Fetches a single delivery for the inbox view. The share is loaded by delivery id through the ACL
 * and handed to the inbox mapper together with the logged-in user. Whenever the mapper yields
 * nothing, the caller gets a DELIVERY_DOES_NOT_EXIST domain error, whatever made the mapping come
 * back empty.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.InboxDeliveryToDisplay;
import com.dravanix.secumails.domain.delivery.application.wrapper.DeliveryShareWrapper;
import com.dravanix.secumails.domain.delivery.infrastructure.acl.DeliveryShareACL;
import com.dravanix.secumails.domain.delivery.model.DeliveryDomainError;
import com.dravanix.secumails.domain.delivery.model.DeliveryDomainErrorCode;
import com.dravanix.secumails.domain.delivery.model.DeliveryError;

import io.vavr.control.Either;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class GetInboxDeliveryService {

    private final ShareToInboxDeliveryMapper shareToInboxDeliveryMapper;
    private final DeliveryShareACL deliveryShareACL;

    public GetInboxDeliveryService(ShareToInboxDeliveryMapper shareToInboxDeliveryMapper, DeliveryShareACL deliveryShareACL) {
        this.deliveryShareACL = deliveryShareACL;
        this.shareToInboxDeliveryMapper = shareToInboxDeliveryMapper;
    }

    public Either<DeliveryError, InboxDeliveryToDisplay> getDelivery(IUser loggedInUser, String deliveryUuid) {
        // This lookup takes only the delivery id; the user takes part only through the mapper call
        // on the next line.
        final DeliveryShareWrapper deliveryShare = deliveryShareACL.getDeliveryShareWrapperByDeliveryId(deliveryUuid);
        final Optional<InboxDeliveryToDisplay> inboxDelivery = shareToInboxDeliveryMapper.computeInboxDeliveryToDisplay(loggedInUser, deliveryShare);

        return inboxDelivery
                .<Either<DeliveryError, InboxDeliveryToDisplay>>map(Either::right)
                .orElseGet(() -> Either.left(DeliveryDomainError.from(DeliveryDomainErrorCode.DELIVERY_DOES_NOT_EXIST)));
    }
}

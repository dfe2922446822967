/*
 * Fetches a single delivery for the outbox view. The share is loaded through the ACL by share id
 * and the logged-in user's uuid, then mapped with the outbox mapper. An empty mapping is reported
 * as a DELIVERY_DOES_NOT_EXIST domain error.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.OutboxDeliveryToDisplay;
import com.dravanix.secumails.domain.delivery.application.wrapper.DeliveryShareWrapper;
import com.dravanix.secumails.domain.delivery.infrastructure.acl.DeliveryShareACL;
import com.dravanix.secumails.domain.delivery.model.DeliveryDomainError;
import com.dravanix.secumails.domain.delivery.model.DeliveryDomainErrorCode;
import com.dravanix.secumails.domain.delivery.model.DeliveryError;

import io.vavr.control.Either;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class GetOutboxDeliveryService {

    private final ShareToOutboxDeliveryMapper shareToOutboxDeliveryMapper;
    private final DeliveryShareACL deliveryShareACL;

    public GetOutboxDeliveryService(ShareToOutboxDeliveryMapper shareToOutboxDeliveryMapper, DeliveryShareACL deliveryShareACL) {
        this.deliveryShareACL = deliveryShareACL;
        this.shareToOutboxDeliveryMapper = shareToOutboxDeliveryMapper;
    }

    /**
     * The parameters come in the order share id, then user, which is the reverse of the inbox
     * lookup. loggedInUser must be non-null because its uuid is read without a check.
     */
    public Either<DeliveryError, OutboxDeliveryToDisplay> getDelivery(String deliveryShareUuid, IUser loggedInUser) {
        final DeliveryShareWrapper deliveryShare = deliveryShareACL.getDeliveryShareWrapperByDeliveryShareId(deliveryShareUuid, loggedInUser.getUuid());
        final Optional<OutboxDeliveryToDisplay> outboxDelivery = shareToOutboxDeliveryMapper.computeOutboxDeliveryToDisplay(deliveryShare);

        // A found item is wrapped as Right, and orElseGet builds the error only when the optional
        // is empty.
        return outboxDelivery
                .<Either<DeliveryError, OutboxDeliveryToDisplay>>map(Either::right)
                .orElseGet(() -> Either.left(DeliveryDomainError.from(DeliveryDomainErrorCode.DELIVERY_DOES_NOT_EXIST)));
    }
}

/*
 * Re-sends the notification for a delivery after checking that the logged-in user can load it and
 * is its sender. Each failed check is raised as a plain Exception, and the notification is sent
 * only when both checks pass.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.model.DeliveryError;
import com.dravanix.service.IDeliveryService;
import com.dravanix.util.Assert;

import io.vavr.control.Either;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class ReSendDelivery {

    private final IDeliveryService deliveryService;
    private final GetDelivery getDelivery;

    public ReSendDelivery(@Qualifier("deliveryService") IDeliveryService deliveryService, GetDelivery getDelivery) {
        this.deliveryService = deliveryService;
        this.getDelivery = getDelivery;
    }

    public void reSendDelivery(String deliveryUuid, IUser loggedInUser) throws Exception {

        Assert.notNullOrEmpty(deliveryUuid, "The delivery uuid must not be null or empty");
        Assert.notNull(loggedInUser, "The The User must not be null");

        Either<DeliveryError, IDelivery> deliveryEither = getDelivery.findDelivery(deliveryUuid, loggedInUser);
        // GetDelivery reports failure as a Left, and every failure, whatever its cause, becomes
        // this same exception.
        if (Result.hasFailed(deliveryEither)) {
            throw new Exception("The delivery does not exit or the user has no access to it");
        }

        // Loading the delivery is not enough on its own: only a user whose uuid equals the
        // sender's uuid gets past this check.
        if (!deliveryEither.get().getSender().getUuid().equals(loggedInUser.getUuid())) {
            throw new Exception("The user is not the sender of the delivery");
        }

        deliveryService.sendDeliveryNotification(deliveryUuid);
    }
}

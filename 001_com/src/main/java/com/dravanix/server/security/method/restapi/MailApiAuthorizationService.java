/*
 * Decides whether an authentication may access a mail, which is a delivery looked up by UUID. The
 * delivery and its delivery share must both exist. Then the user taken from the authentication
 * must pass one of three delivery permission checkers, tried in the order owner, delivery share,
 * globally available.
 */
package com.dravanix.server.security.method.restapi;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.server.manager.delivery.DeliveryNoCycleManagerImpl;
import com.dravanix.server.model.User;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.server.security.method.checker.AccessDeliveryGloballyAvailablePermissionChecker;
import com.dravanix.server.security.method.checker.AccessDeliveryShareOfDeliveryPermissionChecker;
import com.dravanix.server.security.method.checker.OwnerAccessDeliveryPermissionChecker;

import lombok.AllArgsConstructor;

import org.springframework.security.core.Authentication;

@AllArgsConstructor
public class MailApiAuthorizationService {

    private final DeliveryNoCycleManagerImpl deliveryNoCycleManager;

    private final OwnerAccessDeliveryPermissionChecker ownerAccessDeliveryPermissionChecker;

    private final AccessDeliveryShareOfDeliveryPermissionChecker accessDeliveryShareOfDeliveryPermissionChecker;

    private final AccessDeliveryGloballyAvailablePermissionChecker accessDeliveryGloballyAvailablePermissionChecker;

    public boolean hasUserAccessToMail(final Authentication authentication, final String mailUuid) {

        final IDelivery deliveryFromPath = deliveryNoCycleManager.findDeliveryByUuid(mailUuid);

        // The share is looked up with the same UUID. It is only checked for existence and is never
        // handed to the checkers.
        final IDeliveryShare deliveryShareOfDelivery = deliveryNoCycleManager.findDeliveryShareByDelivery(mailUuid);

        // mail and deliveryShare have to exist
        return deliveryFromPath != null
                && deliveryShareOfDelivery != null
                && isAuthorizedUserAllowedToAccessDelivery(authentication, deliveryFromPath);
    }

    private boolean isAuthorizedUserAllowedToAccessDelivery(final Authentication authentication,
                                                            final IDelivery deliveryFromPath) {

        // The user is resolved once and reused by all three checkers.
        final User userFromAuthentication = AuthenticationHelper.getUserFromAuthentication(authentication);

        // This is a short-circuit OR: a later checker runs only when every earlier one returned
        // false. All three receive the same user and delivery.
        return ownerAccessDeliveryPermissionChecker.checkPermission(userFromAuthentication, deliveryFromPath)
                || accessDeliveryShareOfDeliveryPermissionChecker.checkPermission(userFromAuthentication, deliveryFromPath)
                || accessDeliveryGloballyAvailablePermissionChecker.checkPermission(userFromAuthentication, deliveryFromPath);
    }

}

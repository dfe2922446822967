/*
 * Decides whether a user may open a delivery and returns either that delivery or a domain error. A
 * registration rule for automatically generated share users is checked first, then three
 * permission checkers are asked in turn whether the user may reach the delivery's uuid. The
 * checkers are injected once through the generated constructor and only read afterwards.
 */
package com.dravanix.secumails.domain.delivery.model;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IUser;
import com.dravanix.server.security.method.checker.AccessDeliveryGloballyAvailablePermissionChecker;
import com.dravanix.server.security.method.checker.AccessDeliveryShareOfDeliveryPermissionChecker;
import com.dravanix.server.security.method.checker.OwnerAccessDeliveryPermissionChecker;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.core.tools.picocli.CommandLine;
import org.springframework.stereotype.Component;

@CommandLine.Command
@RequiredArgsConstructor
@Component
public class GetDeliveryService {

    private final OwnerAccessDeliveryPermissionChecker ownerAccessDeliveryPermissionChecker;
    private final AccessDeliveryShareOfDeliveryPermissionChecker accessDeliveryShareOfDeliveryPermissionChecker;
    private final AccessDeliveryGloballyAvailablePermissionChecker accessDeliveryGloballyAvailablePermissionChecker;

    public Either<DeliveryDomainError, IDelivery> checkAccessOnDelivery(
            IDelivery delivery,
            IDeliveryShare deliveryShare,
            IUser user,
            IUser shareUser,
            boolean requires2fa) {


        // This runs before any permission check, so an automatically generated share user on a
        // share with security level above zero gets a registration error even if a checker would
        // allow access; requires2fa only picks which code is returned, e.g. level 1 with
        // requires2fa true gives DELIVERY_USER_NEEDS_REGISTRATION_INCLUDING_DAR.
        if (shareUser.isAutomaticallyGenerated() && deliveryShare.getSecurityLevel() > 0) {
            return Result.fail(DeliveryDomainError.from(requires2fa ?
                    DeliveryDomainErrorCode.DELIVERY_USER_NEEDS_REGISTRATION_INCLUDING_DAR :
                    DeliveryDomainErrorCode.DELIVERY_USER_NEEDS_REGISTRATION));
        }

        if (!isAccessAllowed(delivery, user)) {
            return Result.fail(DeliveryDomainError
                    .from(DeliveryDomainErrorCode.USER_CANT_ACCESS_DELIVERY));
        }

        return Either.right(delivery);
    }

    private boolean isAccessAllowed(IDelivery delivery, IUser user) {
        // The checkers are tried in this order and the short-circuit or stops at the first that
        // returns true, so later checkers run only when earlier ones deny access.
        return ownerAccessDeliveryPermissionChecker.check(user, delivery.getUuid()) ||
                accessDeliveryShareOfDeliveryPermissionChecker.check(user, delivery.getUuid()) ||
                accessDeliveryGloballyAvailablePermissionChecker.check(user, delivery.getUuid());
    }
}

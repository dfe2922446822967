/*
 * Reason codes for a missing activity, an activity that cannot be built, or denied access. Each
 * carries the dotted string returned by getErrorCode.
 */
package com.dravanix.secumails.domain.deliveryactivity.model;

import lombok.Getter;

public enum DeliveryActivityDomainErrorCode implements DeliveryActivityErrorCode {
    NO_DELIVERY_ACTIVITY_FOUND("no.delivery.activity.found"),
    DELIVERY_ACTIVITY_CAN_NOT_BE_CONSTRUCTED("delivery.activity.can.not.be.constructed"),
    USER_NOT_ALLOWED_TO_ACCESS_SHARE("user.not.allowed.to.access.share");

    @Getter
    final String errorCode;

    DeliveryActivityDomainErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}

/*
 * Reason codes for rejected input, either an invalid delivery share id or an invalid logged-in
 * user, each with its dotted string code.
 */
package com.dravanix.secumails.domain.deliveryactivity.model;

import lombok.Getter;

public enum DeliveryActivityValidationErrorCode implements DeliveryActivityErrorCode {
    DELIVERY_SHARE_ID_IS_NOT_VALID("delivery.share.id.is.not.valid"),
    LOGGED_IN_USER_IS_NOT_VALID("logged.in.user.is.not.valid");

    @Getter
    final String errorCode;

    DeliveryActivityValidationErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}

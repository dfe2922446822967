/*
 * Codes for input validation failures on delivery share ids, delivery uuids and users, each mapped
 * to its dotted message key.
 */
package com.dravanix.secumails.domain.delivery.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum DeliveryValidationErrorCode implements DeliveryErrorCode {

    DELIVERY_SHARE_ID_IS_NOT_VALID("delivery.share.id.is.not.valid"),
    DELIVERY_UUID_IS_NOT_VALID("delivery.uuid.is.not.valid"),
    DELIVERY_USER_IS_NOT_VALID("delivery.user.is.not.valid");

    @Getter
    final String errorCode;

}

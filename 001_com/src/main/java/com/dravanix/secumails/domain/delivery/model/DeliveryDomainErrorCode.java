/*
 * Codes for business-rule failures in delivery handling, each bound to a dotted message key that
 * getErrorCode returns.
 */
package com.dravanix.secumails.domain.delivery.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum DeliveryDomainErrorCode implements DeliveryErrorCode {

    DELIVERY_DOES_NOT_EXIST("delivery.does.not.exist"),
    DELIVERY_USER_NEEDS_REGISTRATION("delivery.user.needs.registration"),
    DELIVERY_USER_NEEDS_REGISTRATION_INCLUDING_DAR("delivery.user.needs.registration.including.dar"),
    DELIVERY_SHARE_DOES_NOT_EXIST("delivery.share.does.not.exist"),
    USER_CANT_ACCESS_DELIVERY("user.cant.access.delivery"),
    DELIVERY_SENDER_DOES_NOT_EXIST("delivery.sender.does.not.exist"),
    USER_DOES_NOT_HAVE_PHONE_NUMBER("user.does.not.have.phone.number"),
    /**
     * The semicolon on its own line lets new constants be appended without editing the previous
     * entry.
     */
    ;

    @Getter
    final String errorCode;

}

/*
 * Domain failure codes, each paired with a dotted string key; the Lombok getter supplies
 * getErrorCode, which fulfils PipErrorCode.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.model;

import lombok.Getter;

@Getter
public enum PipDomainErrorCode implements PipErrorCode {

    AMPLITUDE_API_KEY_IS_BLANK("amplitude.api.key.is.blank"),
    USER_ID_IS_NOT_VALID("user.id.is.not.valid"),
    AMPLITUDE_URL_IS_BLANK("amplitude.url.is.blank");

    final String errorCode;

    PipDomainErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

}

package com.dravanix.user.domain.user.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Why a request on a secutransfer user failed. The string is the code returned by getErrorCode().
 */
@Getter
@AllArgsConstructor
public enum SecutransferUserErrorCode {

    EMAIL_ADDRESS_IS_NOT_VALID("email.address.is.not.valid"),
    USER_DOES_NOT_EXIST("user.does.not.exist"),
    USER_IS_NOT_REGISTERED("user.is.not.registered"),
    PASSWORD_DOES_NOT_MATCH_POLICY("password.does.not.match.policy");

    private final String errorCode;
}

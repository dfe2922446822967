package com.dravanix.tfa.domain.app.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Why a request about the authenticator app of a user failed. The string is the code returned by
 * getErrorCode().
 */
@Getter
@AllArgsConstructor
public enum AuthAppError {

    USER_ID_IS_NOT_VALID("user.id.is.not.valid"),
    USER_NOT_FOUND("user.not.found"),
    USER_NOT_CONFIGURED_FOR_AUTH_APP("user.not.configured.for.auth.app"),
    USER_ALREADY_REGISTERED("user.already.registered"),
    USER_NOT_REGISTERED("user.not.registered"),
    CODE_IS_MISSING("code.is.missing"),
    CODE_IS_NOT_VALID("code.is.not.valid");

    private final String errorCode;
}

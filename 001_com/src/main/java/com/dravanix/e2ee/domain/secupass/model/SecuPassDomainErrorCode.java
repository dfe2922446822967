/*
 * Domain error codes for SecuPass operations, each paired with the dotted string that
 * getErrorCode() exposes to callers.
 */
package com.dravanix.e2ee.domain.secupass.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SecuPassDomainErrorCode implements SecuPassErrorCode {

    /**
     * The string is the code returned by getErrorCode().
     */
    SECU_PASS_NOT_FOUND("secupass.not.found"),
    SECU_PASS_V2_NOT_FOUND("secupass.v2.not.found"),
    /**
     * ResetSecuPassX returns this both when no SecuPassX exists and when the reset trigger comes
     * back empty.
     */
    SECU_PASS_X_NOT_FOUND("secupass.x.not.found"),
    SECU_PASS_ALREADY_EXISTS("secupass.already.exists"),
    SECU_PASS_COULD_NOT_BE_REGISTERED("secupass.could.not.be.registered"),
    SECU_PASS_X_COULD_NOT_BE_UPDATED("secupass.x.could.not.be.updated"),
    USER_NOT_FOUND("user.not.found"),
    /**
     * UpdateSecuPassXService returns this when no user is currently authenticated.
     */
    USER_NOT_AUTHENTICATED("user.not.authenticated"),
    USER_IS_NOT_ALLOWED("user.is.not.allowed");

    private final String errorCode;
}

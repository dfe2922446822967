/*
 * Signals after authentication that the account must be verified before login. Converting it into
 * an errors entry also triggers sending a verification code for the stored user identifier.
 */
package com.dravanix.server.authentication.exception.post;

import com.dravanix.server.manager.verification.LoginAccountVerificationManager;
import com.dravanix.util.HeaderUtil;

import lombok.Getter;

public class AccountVerificationAuthenticationException extends PostAuthenticationCheckException {

    @Getter private final String userIdentifierToVerify;
    @Getter private final transient LoginAccountVerificationManager loginAccountVerificationManager;

    public AccountVerificationAuthenticationException(final String userIdentifierToVerify, final LoginAccountVerificationManager loginAccountVerificationManager) {
        super("Account \"" + userIdentifierToVerify + "\" is required to be verified");
        this.userIdentifierToVerify = userIdentifierToVerify;
        this.loginAccountVerificationManager = loginAccountVerificationManager;
    }

    @Override
    public AuthenticationErrorsEntry convertToErrorsEntry() {
        // Each call generates and sends a new code, so calling this twice sends two notifications.
        this.loginAccountVerificationManager.generateVerificationCodeAndSendNotification(this.userIdentifierToVerify);
        return new AuthenticationErrorsEntry(HeaderUtil.AuthorizationError.ACCOUNT_VERIFICATION_REQUIRED);
    }

}

/*
 * Reports after authentication that the user must accept the login disclaimer, carrying the user's
 * language for the response.
 */
package com.dravanix.server.authentication.exception.post;

import com.dravanix.util.HeaderUtil;

import java.util.Map;

import lombok.Getter;

@Getter
public class LoginDisclaimerAuthenticationException extends PostAuthenticationCheckException {

    public static final String USER_LANG_HEADER_PARAMETER = "User-Language";

    private final String userLanguage;

    public LoginDisclaimerAuthenticationException(final String userLanguage) {
        super("Login disclaimer authentication failed.");
        this.userLanguage = userLanguage;
    }

    @Override
    public AuthenticationErrorsEntry convertToErrorsEntry() {
        // userLanguage must be non-null, because Map.of throws NullPointerException on a null
        // value.
        return new AuthenticationErrorsEntry(HeaderUtil.AuthorizationError.LOGIN_DISCLAIMER_REQUIRED, Map.of(USER_LANG_HEADER_PARAMETER, this.userLanguage));
    }

}

/*
 * Reports a failed two-factor auth app check with an authorization error code and, optionally, an
 * auth app URI. The URI is passed back under the Auth-App-Uri header parameter.
 */
package com.dravanix.server.authentication.exception.post;

import com.dravanix.util.HeaderUtil;

import java.util.Map;

import lombok.Getter;

@Getter
public class AuthAppAuthenticationException extends PostAuthenticationCheckException {

    public static final String AUTH_APP_URI_HEADER_PARAMETER = "Auth-App-Uri";

    private final HeaderUtil.AuthorizationError headerCode;
    private final String authAppUri;

    public AuthAppAuthenticationException(final HeaderUtil.AuthorizationError errorCode) {
        this("TFA auth app authentication failed.", errorCode, null);
    }

    public AuthAppAuthenticationException(final HeaderUtil.AuthorizationError errorCode, final String authAppUri) {
        this("TFA auth app authentication failed.", errorCode, authAppUri);
    }

    private AuthAppAuthenticationException(final String message, final HeaderUtil.AuthorizationError errorCode, final String authAppUri) {
        super(message);
        this.headerCode = errorCode;
        this.authAppUri = authAppUri;
    }

    @Override
    public AuthenticationErrorsEntry convertToErrorsEntry() {
        // Map.of rejects null values, so the URI goes into the parameters only when it is present.
        // Otherwise the one-argument record constructor gives the entry an empty, mutable HashMap.
        return this.authAppUri == null ? new AuthenticationErrorsEntry(this.headerCode) :
                new AuthenticationErrorsEntry(this.headerCode, Map.of(AUTH_APP_URI_HEADER_PARAMETER, this.authAppUri));
    }

}

package com.dravanix.util;

import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;

/**
 * HTTP header helpers and the codes of the "Authorization-Error(s)" headers sent with a 401.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class HeaderUtil {

    /**
     * Longest user agent kept.
     */
    private static final int MAX_USER_AGENT_LENGTH = 512;

    /**
     * Why an authentication failed or what the client has to do next. Sent as its numeric code.
     */
    @Getter
    @RequiredArgsConstructor
    public enum AuthorizationError {
        WRONG_CREDENTIALS(1),
        CAPTCHA_REQUIRED(2),
        ACCOUNT_VERIFICATION_REQUIRED(3),
        WRONG_ACCOUNT_VERIFICATION_CODE(4),
        USER_DISABLED(5),
        LOGIN_DISCLAIMER_REQUIRED(6),
        TFA_AUTH_APP_REGISTRATION_REQUIRED(7),
        TFA_AUTH_APP_AUTHORIZATION_FAILED(8),
        DELIVERY_REGISTRATION_REQUIRED(9),
        DELIVERY_REGISTRATION_REQUIRED_INCLUDING_DAR(10);

        @JsonValue
        private final int code;
    }

    /**
     * The user agent without line breaks and other control characters, cut to 512 characters, so
     * that it can be logged and stored safely. Null stays null.
     */
    public static String sanitizeUserAgent(final String userAgent) {
        if (userAgent == null) {
            return null;
        }
        final String sanitized = userAgent.replaceAll("\\p{Cntrl}", " ").trim();
        return sanitized.length() > MAX_USER_AGENT_LENGTH ? sanitized.substring(0, MAX_USER_AGENT_LENGTH) : sanitized;
    }
}

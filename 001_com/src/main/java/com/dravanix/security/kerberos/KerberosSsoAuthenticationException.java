/*
 * Signals a Kerberos SSO failure raised by the SSO filter, carrying only a message.
 */
package com.dravanix.security.kerberos;

import org.springframework.security.core.AuthenticationException;

public class KerberosSsoAuthenticationException extends AuthenticationException {
    public KerberosSsoAuthenticationException(String message) {
        super(message);
    }
}

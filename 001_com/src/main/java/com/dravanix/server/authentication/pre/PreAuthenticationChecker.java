package com.dravanix.server.authentication.pre;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/** Allows checking one aspect of the authentication process before the credentials are tried.
 *
 * You can use <code>@Order</code> to specify the order of the checkers, the lower the value,
 * the earlier it is called. */
@FunctionalInterface
public interface PreAuthenticationChecker {
    void checkAuthentication(Authentication authentication) throws AuthenticationException;
}

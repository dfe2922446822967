package com.dravanix.server.authentication.auth;

import org.springframework.security.authentication.AuthenticationProvider;

/**
 * Marker interface for the AuthenticationProviders defined by DRAVANIX.
 */
public interface DRAVANIXAuthenticationProvider extends AuthenticationProvider {
}

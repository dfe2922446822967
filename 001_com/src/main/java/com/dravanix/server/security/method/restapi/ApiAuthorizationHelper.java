/*
 * Tests whether a Spring Security authentication carries a given authority string, for use by the
 * REST authorization services in this package.
 */
package com.dravanix.server.security.method.restapi;

import java.util.Objects;

import lombok.experimental.UtilityClass;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

@UtilityClass
public class ApiAuthorizationHelper {

    /**
     * The match is exact and case-sensitive on each authority name, and an authentication with no
     * authorities gives false.
     */
    static boolean hasUserRequiredRole(final Authentication authentication, final String requiredRole) {
        return authentication.getAuthorities()
                .stream()
                .map(GrantedAuthority::getAuthority)
                .anyMatch(roleFromUser -> Objects.equals(roleFromUser, requiredRole));
    }

}

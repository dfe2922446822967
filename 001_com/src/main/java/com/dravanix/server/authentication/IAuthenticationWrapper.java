/*
 * Access to the current security context, its authentication and the logged-in user behind one
 * injectable type.
 */
package com.dravanix.server.authentication;

import com.dravanix.model.IUser;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;

public interface IAuthenticationWrapper {

    Authentication getAuthentication();

    IUser getLoggedInUser();

    SecurityContext getSecurityContext();

}

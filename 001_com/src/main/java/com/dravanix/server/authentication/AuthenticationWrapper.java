/*
 * Reads the thread's Spring Security context, its Authentication, and the user extracted from that
 * authentication, fetching them from SecurityContextHolder again on every call. Registered under
 * the bean name authenticationWrapper.
 */
package com.dravanix.server.authentication;

import com.dravanix.model.IUser;
import com.dravanix.server.security.AuthenticationHelper;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component("authenticationWrapper")
public class AuthenticationWrapper implements IAuthenticationWrapper {

    @Override
    public Authentication getAuthentication() {
        return getSecurityContext().getAuthentication();
    }

    @Override
    public IUser getLoggedInUser() {
        return AuthenticationHelper.getUserFromAuthentication(getAuthentication());
    }

    @Override
    public SecurityContext getSecurityContext() {
        return SecurityContextHolder.getContext();
    }

}

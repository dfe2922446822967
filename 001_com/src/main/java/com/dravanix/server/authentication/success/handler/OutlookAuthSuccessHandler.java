/*
 * Passes every successful authentication on to OutlookUpdateCounterService, together with the
 * user's uuid when one can be found. getUserUuidFromAuthentication accepts two principal shapes: a
 * UserDetailsWrapper whose wrapped details are a User, or a User directly. Any other principal
 * yields null. The service is therefore called on every success, sometimes with a null uuid, and
 * must handle that case.
 */
package com.dravanix.server.authentication.success.handler;

import com.dravanix.server.model.User;
import com.dravanix.server.model.UserDetailsWrapper;
import com.dravanix.server.service.OutlookUpdateCounterService;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.annotation.Order;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

@Component
@Order
@AllArgsConstructor
@Slf4j
public class OutlookAuthSuccessHandler
        implements AuthenticationSuccessHandler {

    private final OutlookUpdateCounterService outlookUpdateCounterService;
    
    private String getUserUuidFromAuthentication(Authentication authentication) {
        // A null authentication returns null instead of throwing, so the service still receives
        // the request.
        if (authentication == null) {
            return null;
        }
        if (authentication.getPrincipal() instanceof UserDetailsWrapper wrapper
                && wrapper.getUserDetails() instanceof User user) {
            // Blank uuids, such as "" or "  ", are turned into null, so the service sees a single
            // form of "no uuid".
            return StringUtils.isNotBlank(user.getUuid()) ? user.getUuid() : null;
        }
        // This branch is reached only when the wrapper check fails, for example when the principal
        // is a wrapper around something that is not a User.
        if (authentication.getPrincipal() instanceof User principalUser) {
            return StringUtils.isNotBlank(principalUser.getUuid()) ? principalUser.getUuid() : null;
        }
        return null;
    }
    
    @Override
    public void onAuthenticationSuccess(
            HttpServletRequest request, HttpServletResponse response,
            Authentication authentication) throws IOException, ServletException {
        outlookUpdateCounterService.handleRequest(
                request, getUserUuidFromAuthentication(authentication));
    }

}

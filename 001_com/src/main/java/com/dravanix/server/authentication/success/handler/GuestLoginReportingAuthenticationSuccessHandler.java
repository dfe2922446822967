/*
 * After a successful login, fetches the logged-in user from the account service and, only when
 * that user is a guest, publishes a FeatureServerEvent built from the user and the request.
 * Non-guest logins, and logins where no user is found, produce no event. Both Lombok constructors
 * exist, so the handler can be built directly with its two collaborators, or built empty and
 * filled through the setters.
 */
package com.dravanix.server.authentication.success.handler;

import com.dravanix.model.IUser;
import com.dravanix.server.event.feature.FeatureServerEvent;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.model.EventBaseData;
import com.dravanix.service.IAccountService;
import com.dravanix.util.SecurityUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

/**
 * Checks if the recently authenticated user is a guest user, and fires a usage-event
 * to the {@link IServerEventPublisher}.
 */
@Component
@NoArgsConstructor
@AllArgsConstructor
public class GuestLoginReportingAuthenticationSuccessHandler implements AuthenticationSuccessHandler {
    
    private IServerEventPublisher serverEventPublisher;
    private IAccountService accountService;
    
    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
                                        Authentication authentication) {
        // The authentication argument is not used here; the user comes from the account service
        // instead.
        IUser user = accountService.findLoggedInUser();
        // The null check comes first, so SecurityUtil.isGuestUser is only called with a real user.
        if (user != null && SecurityUtil.isGuestUser(user)) {
            // The third argument is a fixed identifier string, passed unchanged into every
            // guest-login event.
            serverEventPublisher.publishEvent(
                    FeatureServerEvent.build(
                            EventBaseData.build(user, request),
                            user,
                            "DEV-5498"));
        }
    }

    @Autowired
    public void setAccountService(
            @Qualifier("accountService") IAccountService accountService) {
        this.accountService = accountService;
    }

    @Autowired
    public void setServerEventPublisher(IServerEventPublisher serverEventPublisher) {
        this.serverEventPublisher = serverEventPublisher;
    }
}

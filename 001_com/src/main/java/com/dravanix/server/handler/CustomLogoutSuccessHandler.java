/*
 * Runs after a successful logout. When an authentication is present, it publishes a USERLOGGEDOUT
 * server event naming the user. Browser requests are then redirected to the message page, while
 * REST calls get no redirect.
 */
package com.dravanix.server.handler;

import com.dravanix.model.Event;
import com.dravanix.server.event.DefaultServerEvent;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.model.EventBaseData;
import com.dravanix.server.model.User;
import com.dravanix.server.rest.RestUtil;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.webui.controller.MessageController;
import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component("customLogoutSuccessHandler")
public class CustomLogoutSuccessHandler implements LogoutSuccessHandler {

    private final IServerEventPublisher serverEventPublisher;

    @Override
    public void onLogoutSuccess(final HttpServletRequest request,
                                final HttpServletResponse response,
                                final Authentication authentication) throws IOException, ServletException {

        // With a null authentication no event is published, yet the redirect check below still
        // runs.
        if (authentication != null) {
            final User u = AuthenticationHelper.getUserFromAuthentication(authentication);
            // If no user can be resolved, the message reads 'N/A' and the null user is still
            // passed to EventBaseData.build.
            DefaultServerEvent event = new DefaultServerEvent("User '" + (u != null ? u.getAddress() : "N/A") + "' logged out",
                    Event.USERLOGGEDOUT,
                    EventBaseData.build(u, request));
            serverEventPublisher.publishEvent(event);
        }

        // REST callers get no redirect; other requests go to the logout-successful message page,
        // with "/login" passed along.
        if (!RestUtil.isRestCall(request)) {
            RedirectUtil.redirectToMessagePage(request, response, MessageController.Message.LOGOUT_SUCCESSFUL, "/login");
        }
    }
}

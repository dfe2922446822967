/*
 * Handles successful logins whose URI contains "/saml/SSO" and leaves all other requests alone. It
 * first publishes a UserLoggedInViaSamlEvent. It then redirects to a stored Outlook authentication
 * URL or, failing that, to a target extracted by SamlRedirectTargetHandler. redirectToPage uses a
 * plain sendRedirect for absolute targets and RedirectUtil for relative ones. The public static
 * redirectToOwaUrl reads and clears the session's "outlookAuthURL" attribute, so a stored Outlook
 * URL is used at most once.
 */
package com.dravanix.server.authentication.success.handler;

import com.dravanix.server.authentication.SamlRedirectTargetHandler;
import com.dravanix.server.event.UserLoggedInViaSamlEvent;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.net.URI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.stereotype.Component;

/** Redirects to the saved location of the user after login. */
@Component
@Order
public class SamlRedirectingAuthenticationSuccessHandler
        implements AuthenticationSuccessHandler {
    private SamlRedirectTargetHandler handler;
    private IServerEventPublisher serverEventPublisher;

    @SuppressWarnings({"null", "resource"})
    @Override
    public void onAuthenticationSuccess(
            HttpServletRequest request, HttpServletResponse response, Authentication authentication)
                    throws IOException, ServletException {
        if (request.getRequestURI().contains("/saml/SSO")) {
            // The event is published before any redirect, so it fires even when neither redirect
            // applies.
            fireSuccessfulSamlUserLogin(authentication, request);
            // The Outlook redirect takes priority; the saved target is consulted only when
            // redirectToOwaUrl returns false.
            if (!redirectToOwaUrl(request, response)) {
                handler.extractRedirectTarget(request)
                        .ifPresent(redirectTarget -> redirectToPage(request, response, redirectTarget));
            }
        }
    }

    private void fireSuccessfulSamlUserLogin(
            Authentication authentication, HttpServletRequest request) {
        serverEventPublisher.publishEvent(UserLoggedInViaSamlEvent.from(authentication, request));
    }

    void redirectToPage(HttpServletRequest request, HttpServletResponse response,
            String redirectTarget) {
        if (URI.create(redirectTarget).isAbsolute()) {
            // use direct sendRedirect for absolute URLs
            try {
                response.sendRedirect(redirectTarget);
            } catch (IOException e) {
                // convert checked exception to runtime exception
                throw new IllegalArgumentException(
                        "Could not send redirect to page ['" + redirectTarget + "']!", e);
            }
        } else {
            // use internal variant for relative URIs
            RedirectUtil.redirectToPage(request, response, redirectTarget);
        }
    }

    @Autowired
    public void setHandler(SamlRedirectTargetHandler handler) {
        this.handler = handler;
    }

    @Autowired
    public void setServerEventPublisher(IServerEventPublisher serverEventPublisher) {
        this.serverEventPublisher = serverEventPublisher;
    }
    
    public static boolean redirectToOwaUrl(
            HttpServletRequest request, HttpServletResponse response) throws IOException {
        // getSession() without an argument creates a session when none exists.
        HttpSession session = request.getSession();
        if (session != null) {
            Object outlookUrlAttr = session.getAttribute("outlookAuthURL");
            Object oCsrfToken = request.getAttribute(CsrfToken.class.getName());
            // The attribute is removed before its type is checked, so even a value that cannot be
            // used is cleared.
            session.removeAttribute("outlookAuthURL");

            // A redirect happens only when the session holds a String URL and the request carries
            // a CsrfToken; otherwise the method returns false.
            if (outlookUrlAttr instanceof String outlookAuthURL && oCsrfToken instanceof CsrfToken csrfToken) {
                response.sendRedirect(outlookAuthURL + "loggedIn.html?anticsrfattr="
                            + csrfToken.getToken());
                return true;
            }
        }
        
        return false;
    }
}

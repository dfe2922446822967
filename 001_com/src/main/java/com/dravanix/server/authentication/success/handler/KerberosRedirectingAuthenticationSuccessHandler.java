/*
 * Redirects the browser after a successful login, but only for requests whose URI contains
 * "/sso/sso.html"; all other logins pass through untouched. SamlRedirectTargetHandler extracts the
 * target from the request, and no redirect is sent when it finds none. redirectToPage is
 * package-private and wraps the static RedirectUtil call, so a subclass in the same package can
 * replace how the redirect is issued.
 */
package com.dravanix.server.authentication.success.handler;

import com.dravanix.server.authentication.SamlRedirectTargetHandler;
import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

/** Redirects to the saved location of the user after login. */
@Component
@Order
public class KerberosRedirectingAuthenticationSuccessHandler
        implements AuthenticationSuccessHandler {
    private SamlRedirectTargetHandler handler;

    @SuppressWarnings({"null", "resource"})
    @Override
    public void onAuthenticationSuccess(
            HttpServletRequest request, HttpServletResponse response,
            Authentication authentication) throws IOException, ServletException {
        // contains matches anywhere in the path, so "/app/sso/sso.html" qualifies as well.
        // getRequestURI excludes the query string, so query parameters never affect the match.
        if (request.getRequestURI().contains("/sso/sso.html")) {
            handler.extractRedirectTarget(request)
                .ifPresent(redirectTarget -> redirectToPage(request, response, redirectTarget));
        }
    }

    void redirectToPage(
            HttpServletRequest request, HttpServletResponse response,
            String redirectTarget) {
        RedirectUtil.redirectToPage(request, response, redirectTarget);
    }

    @Autowired
    public void setHandler(SamlRedirectTargetHandler handler) {
        this.handler = handler;
    }
}

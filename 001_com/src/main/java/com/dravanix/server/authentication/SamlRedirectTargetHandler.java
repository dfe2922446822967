/*
 * Hands back, at most once, a redirect target that an earlier step stored in the HTTP session, so
 * a SAML login can continue at that target.
 */
package com.dravanix.server.authentication;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * Redirect target handler for SAML2 authentications. Extracts the DRAVANIX_SSO_REDIRECT_TARGET session attribute, if
 * present, and removes it from the session.
 */
@Component
public class SamlRedirectTargetHandler {

    /**
     * Package-private so that other code in this package can store the target under the same key.
     */
    static final String DRAVANIX_SSO_REDIRECT_TARGET_SESSION_ATTRIBUTE = "DRAVANIX_SSO_REDIRECT_TARGET";

    public Optional<String> extractRedirectTarget(HttpServletRequest request) {
        // getSession(false) never creates a session, so a request without one yields empty and has
        // no side effect.
        return Optional.ofNullable(request.getSession(false))
                .flatMap(tempSession -> {
                    Optional<String> redirectTarget =
                            Optional.ofNullable(tempSession.getAttribute(DRAVANIX_SSO_REDIRECT_TARGET_SESSION_ATTRIBUTE))
                                    .map(String.class::cast);
                    if (redirectTarget.isPresent()) {
                        // Removing the attribute after reading it makes a second call for the same
                        // session return empty.
                        tempSession.removeAttribute(DRAVANIX_SSO_REDIRECT_TARGET_SESSION_ATTRIBUTE);
                        return redirectTarget;
                    } else {
                        return Optional.empty();
                    }
                });
    }

}

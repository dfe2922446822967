/*
 * Answers failed authentications on REST basic-auth requests with a 401 error and stores the
 * failure details as request attributes, so later handling of the same request can read them.
 */
package com.dravanix.server.authentication.entrypoint;

import com.dravanix.server.authentication.exception.post.AuthAppAuthenticationException;
import com.dravanix.server.security.domain.auth.infrastructure.AuthFailedType;
import com.dravanix.server.security.domain.auth.infrastructure.AuthenticationFailedException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.www.BasicAuthenticationEntryPoint;
import org.springframework.stereotype.Component;

/**
 * Basic authentication entry point which overrides commence() to send a plain 401 error
 * without the WWW-Authenticate header.
 */
@Component("basicAuthenticationEntryPoint")
public class CustomRestBasicAuthEntryPoint extends BasicAuthenticationEntryPoint {
    public CustomRestBasicAuthEntryPoint() {
        super();
        // The base class needs a realm name, even though commence here sends no WWW-Authenticate
        // header.
        this.setRealmName("DRAVANIX");
    }

    /**
     * Error properties are stored as request attributes.
     */
    @Override
    public void commence(final HttpServletRequest request, final HttpServletResponse response, final AuthenticationException authException)
            throws IOException {
        // Auth app failures get no error response here, and the response is left untouched.
        if (!(authException instanceof AuthAppAuthenticationException)) {
            response.sendError(HttpStatus.UNAUTHORIZED.value(), HttpStatus.UNAUTHORIZED.getReasonPhrase());
        }

        // Only an AuthenticationFailedException carries a failed type, and a null type leaves the
        // attribute unset.
        if ((Object) authException instanceof AuthenticationFailedException e) {
            final AuthFailedType failedType = e.getFailedType();
            if (failedType != null) {
                request.setAttribute("failedType", failedType);
            }
        }
        // Set for every exception, including auth app failures.
        request.setAttribute("errorMessage", authException.getMessage());
    }
}

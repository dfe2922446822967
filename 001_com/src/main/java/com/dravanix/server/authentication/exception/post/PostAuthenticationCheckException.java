package com.dravanix.server.authentication.exception.post;

import com.dravanix.util.HeaderUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.security.core.AuthenticationException;

/**
 * Base exception for additional checks after the authentication.
 * Subclasses implement convertToErrorsEntry to turn themselves into an AuthenticationErrorsEntry, a record
 * holding the authorization error and its parameters.
 */
public abstract class PostAuthenticationCheckException extends AuthenticationException {

    protected PostAuthenticationCheckException(final String message) {
        super(message);
    }

    /**
     * Turns the failure into the error and parameters to report. Implementations may have side
     * effects, such as sending a notification.
     */
    public abstract AuthenticationErrorsEntry convertToErrorsEntry();

    public record AuthenticationErrorsEntry(
            HeaderUtil.AuthorizationError authorizationError,
            Map<String, String> parameters
    ) {
        /**
         * The default map is a mutable HashMap, unlike the immutable Map.of maps that the
         * subclasses build.
         */
        public AuthenticationErrorsEntry(final HeaderUtil.AuthorizationError authorizationError) {
            this(authorizationError, new HashMap<>());
        }
    }

}

/*
 * Handles an authentication failure by logging the exception at error level. It then hands the
 * exception to CustomHandlerExceptionResolver together with a new random UUID string, so the
 * response content is left to that resolver. The resolver comes in through a setter and stays null
 * until it is injected.
 */
package com.dravanix.server.authentication.handler;

import com.dravanix.server.spring.web.handler.CustomHandlerExceptionResolver;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.stereotype.Component;

@Component
@Log4j2
public class ExceptionShowingAuthenticationFailureHandler implements AuthenticationFailureHandler {
    private CustomHandlerExceptionResolver customHandlerExceptionResolver;

    @Override
    public void onAuthenticationFailure(
        HttpServletRequest request,
        HttpServletResponse response,
        AuthenticationException exception
    ) throws ServletException, IOException {
        log.error("Exception during authentication occurred: ", exception);
        // Every call generates its own UUID, so two failures never share an identifier passed to
        // the resolver.
        customHandlerExceptionResolver.handleException(request, response, exception, UUID.randomUUID().toString());
    }

    @Autowired
    public void setCustomHandlerExceptionResolver(CustomHandlerExceptionResolver customHandlerExceptionResolver) {
        this.customHandlerExceptionResolver = customHandlerExceptionResolver;
    }
}

/*
 * Handles access-denied failures in different ways for REST and non-REST requests. For a REST call
 * it asks CustomResponseEntityExceptionHandler for a status based on the logged-in user and the
 * exception, sets that status on the response, and logs the request headers at debug level. Any
 * other request is forwarded on the server to the URL injected as accessDeniedUrl. Both fields are
 * filled only by the qualified setter methods, so handle depends on those setters having run.
 */
package com.dravanix.security.handler;

import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.rest.RestUtil;
import com.dravanix.server.rest.handler.CustomResponseEntityExceptionHandler;
import com.dravanix.server.util.RequestUtil;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.stereotype.Component;

@Log4j2
@Component
public class RestAccessDeniedHandler implements AccessDeniedHandler {
    private ISecurityManager securityManager;

    private String accessDeniedUrl;

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException accessDeniedException)
            throws ServletException, IOException {

        if (RestUtil.isRestCall(request)) {
            HttpStatus status = CustomResponseEntityExceptionHandler
                    .determineResponseHttpStatus(securityManager.findLoggedInUser(), accessDeniedException);

            // Only the status is set here, and no response body is written.
            response.setStatus(status.value());
            String headers = RequestUtil.headersToLogString(request);
            log.debug("Access denied for REST request {}, returning status code '{}'.", headers, status, accessDeniedException);
        } else {
            // A forward stays on the server, so the client still sees the URL it originally
            // requested.
            request.getRequestDispatcher(accessDeniedUrl).forward(request, response);
        }
    }

    @Autowired
    @SuppressWarnings("unused")
    public void setAccessDeniedUrl(@Qualifier("accessDeniedUrl") String accessDeniedUrl) {
        this.accessDeniedUrl = accessDeniedUrl;
    }

    @Autowired
    @SuppressWarnings("unused")
    public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }
}

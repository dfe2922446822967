package com.dravanix.server.filter.session;

import com.dravanix.server.util.SessionUtil;
import com.dravanix.webui.filter.DravanixServletFilter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;

/**
 * Mapped to the REST login (/api/2/auth). When the Basic Authorization header names another user
 * than the one the session is authenticated for, the session is invalidated before Spring Security
 * authenticates the header, so the new login does not carry over the session data of the previous
 * user. A session that is not authenticated yet (e.g. holding a solved captcha) is kept.
 */
@Log4j2
public class AuthHeaderSessionFilter extends DravanixServletFilter {

    private static final String BASIC_PREFIX = "Basic ";

    public AuthHeaderSessionFilter(final String name) {
        super(name);
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {
        if (request instanceof HttpServletRequest httpRequest) {
            final String headerUsername = extractBasicUsername(httpRequest.getHeader(HttpHeaders.AUTHORIZATION));
            final HttpSession session = httpRequest.getSession(false);
            if (headerUsername != null && session != null) {
                final String sessionUsername = findAuthenticatedUsername(session);
                if (sessionUsername != null && !sessionUsername.equalsIgnoreCase(headerUsername)) {
                    log.debug("Invalidating session '{}' of another user before login with authorization header",
                            SessionUtil.abbreviateSessionId(session.getId()));
                    session.invalidate();
                }
            }
        }
        chain.doFilter(request, response);
    }

    private static String findAuthenticatedUsername(final HttpSession session) {
        final Object context = session.getAttribute(HttpSessionSecurityContextRepository.SPRING_SECURITY_CONTEXT_KEY);
        if (context instanceof SecurityContext securityContext) {
            final Authentication authentication = securityContext.getAuthentication();
            if (authentication != null && authentication.isAuthenticated()) {
                return authentication.getName();
            }
        }
        return null;
    }

    /**
     * The user name of a Basic Authorization header, or null for another or a malformed header.
     */
    private static String extractBasicUsername(final String authorizationHeader) {
        if (authorizationHeader == null || !StringUtils.startsWithIgnoreCase(authorizationHeader, BASIC_PREFIX)) {
            return null;
        }
        try {
            final String credentials = new String(Base64.getDecoder().decode(authorizationHeader.substring(BASIC_PREFIX.length()).trim()),
                    StandardCharsets.UTF_8);
            final int separator = credentials.indexOf(':');
            return separator > 0 ? credentials.substring(0, separator) : null;
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }
}

/*
 * Servlet filter that works out the pip session and device ids for each HTTP request and sets them
 * as request attributes for later code. When a cookie whose name matches PIP_COOKIE_REGEX is
 * present, both ids are decoded from its value; otherwise they are read from the existing HTTP
 * session. Any id found is also written into that session, if one exists, so later requests
 * without the cookie can recover it. Failures never block the request, and the chain is always
 * continued.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import com.dravanix.webui.filter.DravanixServletFilter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

@Slf4j
public class PipIdsAsRequestAttributeFilter extends DravanixServletFilter {

    /**
     * Must match the whole name: AMP_ followed by exactly ten ASCII letters or digits. So
     * AMP_a1B2c3D4e5 matches, while AMP_abc and AMP_a1B2c3D4e5x do not.
     */
    private static final String PIP_COOKIE_REGEX = "\\A(AMP_)[a-zA-Z0-9]{10}\\Z";

    public PipIdsAsRequestAttributeFilter(String filterName) {
        super(filterName);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {

        Optional<PipSessionId> sessionIdOptional = Optional.empty();
        Optional<PipDeviceId> deviceIdOptional = Optional.empty();
        // Non-HTTP requests keep both optionals empty and pass through untouched.
        if (request instanceof HttpServletRequest httpServletRequest) {
            // The cookie takes precedence. If it exists but cannot be decoded, the ids stay empty
            // and the session is not used as a fallback.
            if (pipCookieFound(httpServletRequest)) {
                sessionIdOptional = retrievePipSessionIdFromCookie(httpServletRequest);
                deviceIdOptional = retrievePipDeviceIdFromCookie(httpServletRequest);
            } else {
                sessionIdOptional = PipSessionId.fromSession(httpServletRequest);
                deviceIdOptional = PipDeviceId.fromSession(httpServletRequest);
            }
        }

        if (sessionIdOptional.isPresent()) {
            PipSessionId pipSessionId = sessionIdOptional.get();
            request.setAttribute(PipSessionId.PIP_SESSION_ID_ATTRIBUTE, pipSessionId);
            putPipSessionIdIntoSessionAttributes(request, pipSessionId);
        }

        if (deviceIdOptional.isPresent()) {
            PipDeviceId pipDeviceId = deviceIdOptional.get();
            request.setAttribute(PipDeviceId.PIP_DEVICE_ID_ATTRIBUTE, pipDeviceId);
            putPipDeviceIdIntoSessionAttributes(request, pipDeviceId);
        }

        filterChain.doFilter(request, response);
    }

    /**
     * This null check also guards retrievePossiblePipCookie, which streams getCookies without one,
     * so that method may only run after this returns true.
     */
    private static boolean pipCookieFound(HttpServletRequest httpServletRequest) {
        return httpServletRequest.getCookies() != null
               && Arrays.stream(httpServletRequest.getCookies())
                       .anyMatch(cookie -> cookie.getName().matches(PIP_COOKIE_REGEX));
    }

    private Optional<PipSessionId> retrievePipSessionIdFromCookie(HttpServletRequest httpServletRequest) {
        Optional<String> pipCookie = retrievePossiblePipCookie(httpServletRequest);
        if (pipCookie.isEmpty()) {
            return Optional.empty();
        }
        try {
            String decodedSessionId = getDecodedId(pipCookie.get(), "sessionId");
            // String.valueOf turns a JSON number into text, so 12345 becomes "12345" and parses.
            // isParsable also accepts "1.5", which then makes parseLong throw and lands in the
            // catch. A value of zero or below fails PipSessionId validation and gives empty.
            if (NumberUtils.isParsable(decodedSessionId)) {
                return PipSessionId.from(Long.parseLong(decodedSessionId))
                        .toJavaOptional();
            }
        } catch (final Exception e) {
            log.warn("Could not parse pip session id from request/cookie! Request URL: {} ", httpServletRequest.getRequestURL());
        }
        return Optional.empty();
    }

    // The cookie value is Base64 encoded, URL encoded JSON
    private static String getDecodedId(String cookieValue, String idName) {
        // The order matters: Base64 decoding, then UTF-8, then URL decoding, then JSON parsing.
        // Invalid Base64 or JSON, or an absent key, throws, and the callers catch it.
        byte[] decoded = Base64.getDecoder().decode(cookieValue);
        String cookie = URLDecoder.decode(new String(decoded, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        JSONObject jsonObject = new JSONObject(cookie);
        // A JSON null yields the text "null". That passes device id validation but not the session
        // id parse.
        return String.valueOf(jsonObject.get(idName));
    }

    private Optional<PipDeviceId> retrievePipDeviceIdFromCookie(HttpServletRequest httpServletRequest) {
        Optional<String> pipCookie = retrievePossiblePipCookie(httpServletRequest);
        if (pipCookie.isEmpty()) {
            return Optional.empty();
        }
        try {
            String decodedCookie = getDecodedId(pipCookie.get(), "deviceId");
            // A validation failure, such as a device id over 50 characters, becomes empty through
            // toJavaOptional instead of an exception.
            return PipDeviceId.from(decodedCookie)
                    .toJavaOptional();
        } catch (final Exception e) {
            log.warn("Could not parse pip device id from request/cookie! Request URL: {} ", httpServletRequest.getRequestURL());
        }
        return Optional.empty();
    }

    /**
     * Only the first matching cookie is used, so when several names match, the order returned by
     * getCookies decides.
     */
    private static Optional<String> retrievePossiblePipCookie(HttpServletRequest httpServletRequest) {
        return Arrays.stream(httpServletRequest.getCookies())
                .filter(cookie -> cookie.getName().matches(PIP_COOKIE_REGEX))
                .findFirst().map(Cookie::getValue);
    }

    private static void putPipSessionIdIntoSessionAttributes(ServletRequest servletRequest, PipSessionId pipSessionId) {
        retrieveHttpSession(servletRequest)
                .ifPresent(session -> session.setAttribute(PipSessionId.PIP_SESSION_ID_ATTRIBUTE, pipSessionId));
    }

    private static void putPipDeviceIdIntoSessionAttributes(ServletRequest servletRequest, PipDeviceId pipDeviceId) {
        retrieveHttpSession(servletRequest)
                .ifPresent(session -> session.setAttribute(PipDeviceId.PIP_DEVICE_ID_ATTRIBUTE, pipDeviceId));
    }

    /**
     * getSession(false) returns null when there is no session, and map turns that into empty, so
     * ids are stored only in sessions that already exist.
     */
    private static Optional<HttpSession> retrieveHttpSession(ServletRequest servletRequest) {
        return Optional.of(servletRequest)
                .filter(HttpServletRequest.class::isInstance)
                .map(HttpServletRequest.class::cast)
                .map(httpServletRequest -> httpServletRequest.getSession(false));
    }
}

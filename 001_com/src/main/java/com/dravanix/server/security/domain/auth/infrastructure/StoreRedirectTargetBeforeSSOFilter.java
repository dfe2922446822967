package com.dravanix.server.security.domain.auth.infrastructure;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

import org.springframework.lang.NonNull;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Runs before the single sign-on of the /sso/** chain and keeps an absolute redirect target, given
 * as request parameter "redirect", in the session. After a successful login the Kerberos success
 * handler redirects there. Only targets on the host of the base URL, with the base URL's port or
 * one of the allowed ports, are kept; local paths are left to the SSO page itself.
 */
@Log4j2
public class StoreRedirectTargetBeforeSSOFilter extends OncePerRequestFilter {

    /** Request parameter holding the redirect target. */
    static final String REDIRECT_PARAMETER = "redirect";

    /** Session attribute read by SamlRedirectTargetHandler. */
    static final String SSO_REDIRECT_TARGET_SESSION_ATTRIBUTE = "DRAVANIX_SSO_REDIRECT_TARGET";

    private final URI baseUri;

    private final Set<Integer> allowedPorts;

    public StoreRedirectTargetBeforeSSOFilter(final String baseUrl, final Set<Integer> allowedPorts) {
        this.baseUri = toUri(baseUrl);
        this.allowedPorts = Set.copyOf(allowedPorts);
    }

    @Override
    protected void doFilterInternal(@NonNull final HttpServletRequest request, @NonNull final HttpServletResponse response,
                                    @NonNull final FilterChain filterChain) throws ServletException, IOException {
        final String redirectTarget = request.getParameter(REDIRECT_PARAMETER);
        final URI targetUri = toUri(redirectTarget);
        if (targetUri != null && targetUri.isAbsolute()) {
            if (isAllowed(targetUri)) {
                request.getSession(true).setAttribute(SSO_REDIRECT_TARGET_SESSION_ATTRIBUTE, targetUri.toString());
                log.debug("Stored SSO redirect target '{}'", targetUri);
            } else {
                log.warn("SSO redirect target '{}' is neither on the base URL nor on an allowed port, ignoring it", redirectTarget);
            }
        }
        filterChain.doFilter(request, response);
    }

    private boolean isAllowed(final URI targetUri) {
        if (baseUri == null || baseUri.getHost() == null || targetUri.getHost() == null) {
            return false;
        }
        final String scheme = targetUri.getScheme();
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            return false;
        }
        if (!baseUri.getHost().equalsIgnoreCase(targetUri.getHost())) {
            return false;
        }
        final int targetPort = effectivePort(targetUri);
        return targetPort == effectivePort(baseUri) || allowedPorts.contains(targetPort);
    }

    private static int effectivePort(final URI uri) {
        if (uri.getPort() >= 0) {
            return uri.getPort();
        }
        return "http".equalsIgnoreCase(uri.getScheme()) ? 80 : 443;
    }

    private static URI toUri(final String value) {
        if (value == null || value.isBlank() || value.chars().anyMatch(c -> c < 0x20 || c == 0x7f)) {
            return null;
        }
        try {
            return new URI(value.trim());
        } catch (final URISyntaxException e) {
            return null;
        }
    }
}

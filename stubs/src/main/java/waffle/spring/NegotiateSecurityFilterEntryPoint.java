/*
 * Stand-in for the unserved waffle-spring-security6 library (package waffle.spring), written from the
 * project's calls (KerberosSecurityConfiguration, KerberosSsoAuthenticationFilter): the Spring Security
 * entry point that asks the browser for Windows authentication. It hands the real work to the served
 * waffle.servlet.spi.SecurityFilterProviderCollection, which adds a "WWW-Authenticate" challenge for
 * each configured security package (Negotiate, NTLM); this class then answers 401.
 */
package waffle.spring;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

import waffle.servlet.spi.SecurityFilterProviderCollection;

/**
 * Sends the Windows authentication challenge.
 */
public class NegotiateSecurityFilterEntryPoint implements AuthenticationEntryPoint {
    private static final Logger log = LogManager.getLogger(NegotiateSecurityFilterEntryPoint.class);

    private SecurityFilterProviderCollection provider;

    @Override
    public void commence(final HttpServletRequest request, final HttpServletResponse response,
                         final AuthenticationException authException) throws IOException {
        if (provider == null) {
            throw new IllegalStateException("No SecurityFilterProviderCollection set on " + getClass().getSimpleName());
        }
        log.debug("Asking for Windows authentication: {} {}", request.getMethod(), request.getRequestURI());
        provider.sendUnauthorized(response);
        response.setHeader("Connection", "keep-alive");
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.flushBuffer();
    }

    public SecurityFilterProviderCollection getProvider() {
        return provider;
    }

    public void setProvider(final SecurityFilterProviderCollection provider) {
        this.provider = provider;
    }
}

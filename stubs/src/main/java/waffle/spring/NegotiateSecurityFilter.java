/*
 * Stand-in for the unserved waffle-spring-security6 library (package waffle.spring), written from the
 * project's calls (ProvideWaffleAuthenticationFilter extends it; KerberosSecurityConfiguration adds it
 * to a filter chain and sets its provider): the servlet filter that runs the Windows Negotiate
 * (Kerberos/NTLM) handshake. The handshake itself is done by the served waffle-jna-jakarta classes
 * (waffle.servlet.spi.SecurityFilterProviderCollection, waffle.util.AuthorizationHeader,
 * waffle.servlet.WindowsPrincipal); this filter reads the "Authorization" header, lets the provider
 * answer each handshake step, and hands a completed handshake to setAuthentication as a
 * WindowsAuthenticationToken. Requests without a supported header pass on untouched.
 */
package waffle.spring;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.GenericFilterBean;

import waffle.servlet.WindowsPrincipal;
import waffle.servlet.spi.SecurityFilterProviderCollection;
import waffle.util.AuthorizationHeader;
import waffle.windows.auth.IWindowsIdentity;

/**
 * Windows Negotiate authentication for Spring Security filter chains.
 */
public class NegotiateSecurityFilter extends GenericFilterBean {
    private static final Logger log = LogManager.getLogger(NegotiateSecurityFilter.class);

    private SecurityFilterProviderCollection provider;

    private boolean allowGuestLogin = true;

    @Override
    public void doFilter(final ServletRequest req, final ServletResponse res, final FilterChain chain)
            throws IOException, ServletException {
        final HttpServletRequest request = (HttpServletRequest) req;
        final HttpServletResponse response = (HttpServletResponse) res;

        if (provider == null) {
            throw new IllegalStateException("No SecurityFilterProviderCollection set on " + getClass().getSimpleName());
        }
        final AuthorizationHeader authorizationHeader = new AuthorizationHeader(request);
        if (authorizationHeader.isNull()
                || !provider.isSecurityPackageSupported(authorizationHeader.getSecurityPackage())) {
            chain.doFilter(request, response);
            return;
        }

        final IWindowsIdentity windowsIdentity;
        try {
            // Null means the handshake needs another round: the provider has already answered 401
            // with the next token.
            windowsIdentity = provider.doFilter(request, response);
        } catch (IOException | RuntimeException e) {
            log.warn("Windows authentication failed: {}", e.getMessage());
            log.debug("Windows authentication failure", e);
            sendUnauthorized(response);
            return;
        }
        if (windowsIdentity == null) {
            return;
        }

        try {
            if (!allowGuestLogin && windowsIdentity.isGuest()) {
                log.warn("Guest login refused: {}", windowsIdentity.getFqn());
                sendUnauthorized(response);
                return;
            }
            final WindowsPrincipal principal = new WindowsPrincipal(windowsIdentity);
            log.debug("Windows authentication succeeded: {}", principal.getName());
            if (!setAuthentication(request, response, new WindowsAuthenticationToken(principal))) {
                return;
            }
            chain.doFilter(request, response);
        } finally {
            windowsIdentity.dispose();
        }
    }

    /**
     * Hands on a completed Windows authentication. By default it is put into the security context.
     *
     * @return true to go on with the filter chain, false if the response is already complete
     */
    protected boolean setAuthentication(final HttpServletRequest request, final HttpServletResponse response,
                                        final Authentication authentication) {
        SecurityContextHolder.getContext().setAuthentication(authentication);
        return true;
    }

    private void sendUnauthorized(final HttpServletResponse response) throws IOException {
        provider.sendUnauthorized(response);
        response.setHeader("Connection", "close");
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.flushBuffer();
    }

    public SecurityFilterProviderCollection getProvider() {
        return provider;
    }

    public void setProvider(final SecurityFilterProviderCollection provider) {
        this.provider = provider;
    }

    public boolean isAllowGuestLogin() {
        return allowGuestLogin;
    }

    public void setAllowGuestLogin(final boolean allowGuestLogin) {
        this.allowGuestLogin = allowGuestLogin;
    }
}

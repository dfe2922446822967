/*
 * Second stage of Kerberos SSO. It reads the WindowsAuthenticationToken that an earlier filter
 * stored as a request attribute under KERBEROS_SSO_AUTHENTICATION_TOKEN, as
 * ProvideWaffleAuthenticationFilter does. It wraps that token in an unauthenticated
 * KerberosAuthenticationToken with web details and passes it to the chained authentication
 * manager. The attribute must therefore be set earlier in the same request. After a successful
 * login the session strategies run and then the chained handler. After a failure the Waffle
 * negotiate entry point answers.
 */
package com.dravanix.security.kerberos;

import com.dravanix.server.authentication.manager.ChainedAuthenticationManager;
import com.dravanix.server.license.ChainedAuthenticationHandler;
import com.dravanix.server.security.csrf.HttpMultiChannelCsrfTokenRepository;
import com.dravanix.server.util.SsoPropertyHolder;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;
import org.springframework.security.web.authentication.AuthenticationEntryPointFailureHandler;
import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.security.web.authentication.session.ChangeSessionIdAuthenticationStrategy;
import org.springframework.security.web.authentication.session.CompositeSessionAuthenticationStrategy;
import org.springframework.security.web.csrf.CsrfAuthenticationStrategy;
import org.springframework.security.web.csrf.CsrfTokenRequestHandler;
import org.springframework.security.web.util.matcher.RequestMatcher;

import waffle.spring.NegotiateSecurityFilterEntryPoint;
import waffle.spring.WindowsAuthenticationToken;

@Log4j2
public class KerberosSsoAuthenticationFilter extends AbstractAuthenticationProcessingFilter {

    private SsoPropertyHolder ssoPropertyHolder = null;

    /**
     * This shared attribute name is the only link between the Waffle filter that writes the token
     * and this filter, which reads it.
     */
    public static final String KERBEROS_SSO_AUTHENTICATION_TOKEN = "KERBEROS_SSO_AUTHENTICATION_TOKEN";

    public KerberosSsoAuthenticationFilter(
            RequestMatcher requiresAuthenticationRequestMatcher,
            SsoPropertyHolder ssoPropertyHolder,
            ChainedAuthenticationManager chainedAuthenticationManager,
            ChainedAuthenticationHandler chainedAuthenticationHandler,
            NegotiateSecurityFilterEntryPoint negotiateSecurityFilterEntryPoint,
            HttpMultiChannelCsrfTokenRepository httpMultiChannelCsrfTokenRepository,
            CsrfTokenRequestHandler csrfTokenRequestHandler) {
        // attemptAuthentication is called only for requests that this matcher accepts.
        super(requiresAuthenticationRequestMatcher);

        this.ssoPropertyHolder = ssoPropertyHolder;
        CsrfAuthenticationStrategy csrfAuthenticationStrategy =
                new CsrfAuthenticationStrategy(httpMultiChannelCsrfTokenRepository);
        csrfAuthenticationStrategy.setRequestHandler(csrfTokenRequestHandler);
        // CompositeSessionAuthenticationStrategy runs its delegates in list order. The session id
        // is changed first, and the CSRF strategy then renews the token through the multi-channel
        // repository, using the given request handler.
        setSessionAuthenticationStrategy(new CompositeSessionAuthenticationStrategy(
                List.of(new ChangeSessionIdAuthenticationStrategy(), csrfAuthenticationStrategy)
        ));
        setAuthenticationManager(chainedAuthenticationManager);
        setAuthenticationSuccessHandler(chainedAuthenticationHandler);
        this.setAllowSessionCreation(true);
        // Any AuthenticationException raised during an attempt, including the two thrown below,
        // goes to the Waffle negotiate entry point.
        setAuthenticationFailureHandler(new AuthenticationEntryPointFailureHandler(negotiateSecurityFilterEntryPoint));
    }

    /**
     * Performs actual authentication.
     *
     * @param request  from which to extract parameters and perform the authentication
     * @param response the response, which may be needed if the implementation has to do a
     *                 redirect as part of a multi-stage authentication process (such as OpenID).
     * @return the authenticated user token, or null if authentication is incomplete.
     * @throws AuthenticationException if authentication fails.
     */
    @Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException {
        // When SSO is disabled, every matched request fails here before the request attribute is
        // read.
        if (!ssoPropertyHolder.isSsoEnabled()) {
            throw new KerberosSsoAuthenticationException("SSO authentication is disabled!");
        }

        // The cast assumes the attribute holds a WindowsAuthenticationToken. A missing attribute
        // gives null, which is rejected just below.
        WindowsAuthenticationToken windowsAuthenticationToken = (WindowsAuthenticationToken) request.getAttribute(KERBEROS_SSO_AUTHENTICATION_TOKEN);
        if (windowsAuthenticationToken == null) {
            throw new KerberosSsoAuthenticationException("Could not extract WindowsAuthenticationToken from request!");
        }

        KerberosAuthenticationToken token = new KerberosAuthenticationToken(windowsAuthenticationToken, new WebAuthenticationDetails(request));

        // The result comes from whichever provider in the chained manager supports
        // KerberosAuthenticationToken. KerberosAuthenticationProvider, for example, returns a
        // token that holds the LDAP user.
        return this.getAuthenticationManager().authenticate(token);
    }
}

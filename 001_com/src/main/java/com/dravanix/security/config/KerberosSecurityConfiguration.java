package com.dravanix.security.config;

import com.dravanix.security.kerberos.KerberosAuthenticationProvider;
import com.dravanix.security.kerberos.KerberosSsoAuthenticationFilter;
import com.dravanix.security.kerberos.ProvideWaffleAuthenticationFilter;
import com.dravanix.server.authentication.manager.ChainedAuthenticationManager;
import com.dravanix.server.license.ChainedAuthenticationHandler;
import com.dravanix.server.manager.ldap.ILdapManager;
import com.dravanix.server.security.csrf.HttpMultiChannelCsrfTokenRepository;
import com.dravanix.server.security.domain.auth.infrastructure.StoreRedirectTargetBeforeSSOFilter;
import com.dravanix.server.security.domain.config.infrastructure.ApplyingConfigLogger;
import com.dravanix.server.security.domain.http.infrastructure.HttpsConfigurer;
import com.dravanix.server.util.SsoPropertyHolder;

import java.util.Arrays;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.security.web.csrf.CsrfTokenRequestAttributeHandler;
import org.springframework.security.web.csrf.CsrfTokenRequestHandler;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

import waffle.servlet.spi.NegotiateSecurityFilterProvider;
import waffle.servlet.spi.SecurityFilterProviderCollection;
import waffle.spring.NegotiateSecurityFilterEntryPoint;
import waffle.windows.auth.IWindowsAuthProvider;
import waffle.windows.auth.impl.WindowsAuthProviderImpl;

/*** Spring security configuration class for ssoSecurityConfiguration
 */
@Configuration(KerberosSecurityConfiguration.NAME)
@DependsOn("saml2SecurityConfiguration")
@Log4j2
public class KerberosSecurityConfiguration implements HttpsConfigurer, ApplyingConfigLogger {

    /**
     * One matcher built from this pattern selects this chain, is ignored by CSRF and tells the
     * Kerberos SSO filter when to act, so changing the pattern moves all three together.
     */
    private static final String SSO_WILDCARD_PATTERN = "/sso/**";
    public static final String NAME = "ssoSecurityConfiguration";
    /**
     * Filled from the waffleNegotiateSecurityFilterEntryPoint bean defined below. It answers
     * unauthenticated requests in this chain and is also handed to the Kerberos SSO filter.
     */
    private NegotiateSecurityFilterEntryPoint waffleNegotiateSecurityFilterEntryPoint;

    @Value("${dravanix.base.url}")
    private String baseUrl;

    /**
     * Takes a comma-separated list of ports. The empty default after the colon lets the property
     * be absent, and only storeRedirectTargetFilter reads the value.
     */
    @Value("${dravanix.sso.redirect.allowedPorts:}")
    private int[] whiteListedPorts;

    @Value("${dravanix.header.content.security.policy}")
    private String contentSecurityPolicy;

    /**
     * Injected by type and passed to the Waffle provider filter, whereas the entry point bean
     * selects its collection by qualifier.
     */
    private SecurityFilterProviderCollection securityFilterProviderCollection;

    private ChainedAuthenticationHandler chainedAuthenticationHandler;

    private SsoPropertyHolder ssoPropertyHolder;

    private HttpMultiChannelCsrfTokenRepository tokenRepository;

    private String loginPageUrl;

    private String accessDeniedUrl;

    /**
     * Both URLs are String beans chosen by qualifier: accessDeniedUrl becomes the access-denied
     * page, and loginPageUrl becomes the session authentication error URL.
     */
    @Autowired
    public void setAccessDeniedUrl(@Qualifier("accessDeniedUrl") String accessDeniedUrl) {
        this.accessDeniedUrl = accessDeniedUrl;
    }

    @Autowired
    public void setChainedAuthenticationHandler(ChainedAuthenticationHandler chainedAuthenticationHandler) {
        this.chainedAuthenticationHandler = chainedAuthenticationHandler;
    }

    @Autowired
    public void setLoginPageUrl(@Qualifier("loginPageUrl") String loginPageUrl) {
        this.loginPageUrl = loginPageUrl;
    }

    @Autowired
    public void setSecurityFilterProviderCollection(SecurityFilterProviderCollection securityFilterProviderCollection) {
        this.securityFilterProviderCollection = securityFilterProviderCollection;
    }

    @Autowired
    public void setSsoPropertyHolder(SsoPropertyHolder ssoPropertyHolder) {
        this.ssoPropertyHolder = ssoPropertyHolder;
    }

    @Autowired
    public void setTokenRepository(HttpMultiChannelCsrfTokenRepository tokenRepository) {
        this.tokenRepository = tokenRepository;
    }

    @Autowired
    public void setWaffleNegotiateSecurityFilterEntryPoint(NegotiateSecurityFilterEntryPoint waffleNegotiateSecurityFilterEntryPoint) {
        this.waffleNegotiateSecurityFilterEntryPoint = waffleNegotiateSecurityFilterEntryPoint;
    }

    @Order(1)
    @Bean
    public SecurityFilterChain ssoKerberosSecurityFilterChain(final HttpSecurity http,
            ChainedAuthenticationManager chainedAuthenticationManager) throws Exception {
        logApplyingConfig(log, NAME);

        AntPathRequestMatcher antPathRequestMatcher = new AntPathRequestMatcher(SSO_WILDCARD_PATTERN);
        // This same handler instance is also passed to the Kerberos SSO filter, so the chain and
        // that filter resolve CSRF tokens through one setup.
        var requestAttributeHandler = new CsrfTokenRequestAttributeHandler();
        requestAttributeHandler.setCsrfRequestAttributeName(null); // Disable Deferred Csrf Token
        http
                .securityMatcher(antPathRequestMatcher)
                .csrf()
                .csrfTokenRepository(tokenRepository)
                .csrfTokenRequestHandler(requestAttributeHandler)
                .ignoringRequestMatchers(antPathRequestMatcher)
                .and()
                .authorizeRequests(
                        authorizeRequests -> authorizeRequests.anyRequest().hasRole("ROLE_UI_USER".substring("ROLE_".length())))
                .headers(headers -> headers
                        .defaultsDisabled().frameOptions().sameOrigin()
                        .contentSecurityPolicy(contentSecurityPolicy))
                .sessionManagement()
                .sessionAuthenticationErrorUrl(loginPageUrl)
                .and()
                .exceptionHandling(exceptionHandling -> exceptionHandling
                                .authenticationEntryPoint(waffleNegotiateSecurityFilterEntryPoint)
                                .accessDeniedPage(accessDeniedUrl))
                .addFilterBefore(
                        provideWaffleAuthenticationFilter(securityFilterProviderCollection),
                        BasicAuthenticationFilter.class)
                .addFilterBefore(storeRedirectTargetFilter(), ProvideWaffleAuthenticationFilter.class)
                .addFilterAfter(
                        kerberosSsoAuthenticationFilter(antPathRequestMatcher, ssoPropertyHolder,
                                chainedAuthenticationManager, chainedAuthenticationHandler,
                                waffleNegotiateSecurityFilterEntryPoint, tokenRepository, requestAttributeHandler),
                        ProvideWaffleAuthenticationFilter.class);

        // The shared HTTPS settings must be applied to the builder before build() produces the
        // chain.
        configureHttps(http);

        return http.build();
    }

    /**
     * Creation of the KerberosAuthenticationProvider
     *
     * @param ldapManager
     * @return KerberosAuthenticationProvider
     */
    @Bean
    public KerberosAuthenticationProvider kerberosAuthenticationProvider(final ILdapManager ldapManager) {
        // Wraps the LDAP manager in a Kerberos authentication provider exposed as a bean; the
        // chain built in this class does not reference it.
        return new KerberosAuthenticationProvider(ldapManager);
    }

    /**
     * Creation of the ProvideWaffleAuthenticationFilter
     *
     * @param securityFilterProviderCollection
     * @return ProvideWaffleAuthenticationFilter
     *
     */
    ProvideWaffleAuthenticationFilter provideWaffleAuthenticationFilter(
            final SecurityFilterProviderCollection securityFilterProviderCollection) {
        // Not a bean, so every call yields a new filter; the chain calls it once, with the
        // injected provider collection.
        var provideWaffleAuthenticationFilter = new ProvideWaffleAuthenticationFilter();
        provideWaffleAuthenticationFilter.setProvider(securityFilterProviderCollection);
        return provideWaffleAuthenticationFilter;
    }

    /**
     * creation of the SecurityFilterProviderCollection
     *
     * @param windowsAuthProvider
     * @return SecurityFilterProviderCollection
     */
    @Bean(value = { "waffleSecurityFilterProviderCollection" })
    public SecurityFilterProviderCollection securityFilterProviderCollection(
            @Qualifier("waffleWindowsAuthProvider") final IWindowsAuthProvider windowsAuthProvider) {
        // Registered under the name that the entry point bean asks for by qualifier, so both share
        // this collection and its Windows auth provider.
        return new SecurityFilterProviderCollection(windowsAuthProvider);
    }

    /*
     * StoreRedirectTargetBeforeSSOFilter, limited to the base URL and the allowed ports
     */
    public StoreRedirectTargetBeforeSSOFilter storeRedirectTargetFilter() {
        // Boxes the int ports into a Set<Integer>, so repeats collapse: allowed ports
        // 8443,443,8443 become {8443, 443}, and an empty array gives an empty set.
        return new StoreRedirectTargetBeforeSSOFilter(baseUrl,
                Arrays.stream(whiteListedPorts).boxed().collect(Collectors.toSet()));
    }

    /**
     * Creation of the KerberosSsoAuthenticationFilter
     *
     * @param requiresAuthenticationRequestMatcher
     * @param ssoPropertyHolder
     * @param chainedAuthenticationManager
     * @param chainedAuthenticationHandler
     * @param negotiateSecurityFilterEntryPoint
     * @param httpCms
     * @param resubmitHandler
     * @return KerberosSsoAuthenticationFilter
     */
    private KerberosSsoAuthenticationFilter kerberosSsoAuthenticationFilter(
            final RequestMatcher requiresAuthenticationRequestMatcher, final SsoPropertyHolder ssoPropertyHolder,
            final ChainedAuthenticationManager chainedAuthenticationManager,
            final ChainedAuthenticationHandler chainedAuthenticationHandler,
            final NegotiateSecurityFilterEntryPoint negotiateSecurityFilterEntryPoint,
            HttpMultiChannelCsrfTokenRepository httpCms,
            CsrfTokenRequestHandler resubmitHandler) {
        return new KerberosSsoAuthenticationFilter(requiresAuthenticationRequestMatcher, ssoPropertyHolder,
                chainedAuthenticationManager, chainedAuthenticationHandler,
                negotiateSecurityFilterEntryPoint, httpCms, resubmitHandler);
    }

    /**
     *
     * @param securityFilterProviderCollection
     * @return NegotiateSecurityFilterEntryPoint
     */
    @Bean(value = { "waffleNegotiateSecurityFilterEntryPoint" })
    public NegotiateSecurityFilterEntryPoint waffleNegotiateSecurityFilterEntryPoint(
            @Qualifier("waffleSecurityFilterProviderCollection") final SecurityFilterProviderCollection securityFilterProviderCollection) {
        // Receives the waffleSecurityFilterProviderCollection bean by qualifier, so its challenges
        // come from the same providers as the Waffle filter.
        final NegotiateSecurityFilterEntryPoint filterEntryPoint = new NegotiateSecurityFilterEntryPoint();
        filterEntryPoint.setProvider(securityFilterProviderCollection);
        return filterEntryPoint;
    }

    /**
     *
     * @param windowsAuthProvider
     * @return NegotiateSecurityFilterProvider
     */
    @Bean(value = { "waffleNegotiateSecurityFilterProvider" })
    public NegotiateSecurityFilterProvider waffleNegotiateSecurityFilterProvider(
            @Qualifier("waffleWindowsAuthProvider") final IWindowsAuthProvider windowsAuthProvider) {
        // Builds a separate Negotiate provider on the shared Windows auth provider; nothing in
        // this class uses it.
        return new NegotiateSecurityFilterProvider(windowsAuthProvider);
    }

    /**
     *
     * @return IWindowsAuthProvider
     */
    @Bean(value = { "waffleWindowsAuthProvider" })
    public IWindowsAuthProvider waffleWindowsAuthProvider() {
        // One Windows auth provider, shared by qualifier with the provider collection and the
        // Negotiate provider beans.
        return new WindowsAuthProviderImpl();
    }

}

/*
 * Builds the catch-all Spring Security filter chain, along with the beans it needs: an
 * authentication manager whose parent is the chained manager, an anonymous provider, and a list of
 * paths that skip security entirely. defaultSecurityFilterChain is the entry point. It sets the
 * session cookie's SameSite attribute, registers the URL-to-expression access rules, and then runs
 * configureGlobally. configureGlobally applies CSRF, HTTPS, headers, session, anonymous, form
 * login, logout, exception and basic authentication settings to the same HttpSecurity.
 * configureHeaders rewrites the contentSecurityPolicy field in place, adding the product
 * improvement and product help URLs to its connect-src directive.
 */
package com.dravanix.security.config;

import com.dravanix.model.IUser;
import com.dravanix.security.entrypoint.RedirectLoginUrlAuthenticationEntryPoint;
import com.dravanix.security.handler.RestAccessDeniedHandler;
import com.dravanix.server.authentication.details.CustomWebAuthenticationDetailsSource;
import com.dravanix.server.authentication.filter.CustomBasicAuthenticationFilter;
import com.dravanix.server.authentication.handler.CustomSimpleUrlAuthenticationFailureHandler;
import com.dravanix.server.authentication.manager.ChainedAuthenticationManager;
import com.dravanix.server.handler.CustomLogoutSuccessHandler;
import com.dravanix.server.license.ChainedAuthenticationHandler;
import com.dravanix.server.model.Role;
import com.dravanix.server.persistence.user.IRoleRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.server.security.csrf.HttpMultiChannelCsrfTokenRepository;
import com.dravanix.server.security.domain.config.infrastructure.ApplyingConfigLogger;
import com.dravanix.server.security.domain.http.infrastructure.HttpsConfigurer;
import com.dravanix.util.Stages;
import com.dravanix.webui.config.WebUiConfiguration;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.print.attribute.standard.ReferenceUriSchemesSupported;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpMethod;
import org.springframework.security.authentication.AnonymousAuthenticationProvider;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityCustomizer;
import org.springframework.security.config.annotation.web.configurers.HeadersConfigurer;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.www.BasicAuthenticationEntryPoint;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.security.web.csrf.CsrfTokenRequestAttributeHandler;
import org.springframework.security.web.header.writers.ReferrerPolicyHeaderWriter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.OrRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.session.web.http.DefaultCookieSerializer;

/**
 * Default security configuration which configures most spring security use cases. It filters requests which do not
 * match other spring security configuration conditions. Here you can configure behavior of spring security globally by
 * using {@link AuthenticationManagerBuilder} from {@link HttpSecurity}. This configurer depends on (requires the
 * existence of) any other spring security configurers, therefore it is executed last in the application context. Note
 * the user by the name "anonymousUser" has to exist for this class to work properly.
 */
@Log4j2
@EnableGlobalMethodSecurity(prePostEnabled = true)
@Configuration(DefaultSecurityConfiguration.NAME)
@DependsOn("actuatorSecurityConfiguration")
public class DefaultSecurityConfiguration implements HttpsConfigurer, ApplyingConfigLogger {

    /**
     * Hosts which are allowed as product improvement program url.
     */
    public static final Set<String> PIP_URL_WHITELIST =
            Set.of("cdn.vendor.example", "pip-e2e-tests.vendor.example", "api.eu.amplitude.com");
    /**
     * Allow requests to openapi generator UI resources but only if those are expected to be served on given stage.
     */
    public static final Set<String> OPENAPI_WHITELIST =
            Set.of("/v3/api-docs", "/v3/api-docs.yaml");
    /**
     * Spring security built in 'anonymous' user principal setting.
     */
    public static final String ANONYMOUS_USERNAME = "anonymousUser";
    /**
     * List of apis, which are available if anonymous is logged in and which do not 'require' authentication.
     */
    public static final Set<String> PUBLICLY_AVAILABLE_APIS = Set.of(
            "/api",
            "/api/",
            "/api/2/auth",
            "/api/2/auth/captcha",
            "/api/2/auth/verification",
            "/api/2/auth/verification/newcode",
            "/api/2/user/reset-password",
            "/api/2/user/request-password-reset",
            "/api/2/signup/delivery",
            "/api/2/signup/dataroom",
            "/api/2/signup/delivery/dar/send",
            "/api/2/signup/dataroom/dar/send",
            "/api/2/freetrial",
            "/api/2/freetrial/passwordpolicy",
            "/api/2/freetrial/precheck",
            "/api/2/secuform/*/lang/*",
            "/api/2/staticfile/*",
            "/api/2/key/access/*",
            "/api/2/submitbox/*",
            "/api/2/license/set",
            "/api/2/submitbox/createSubmitTicket",
            "/api/2/ticket/*",
            "/api/2/ticket/submitbox/*",
            "/api/2/product-improvement-program/initialize",
            "/j_spring_security_logout",
            "/saml/**",
            "/submit/**",
            "/secuform/portal/**",
            "/spring-authenticate"
    );
    /**
     * Whitelist of all ant matchers for the resources, which will be ignored by the spring security framework. The
     * match starts at the endpoint part of the request uri + context path. Therefore a request to '/admin/...' has to
     * be matched by a pattern starting with '/admin'.
     */
    public static final Set<String> PATHS_IGNORED_BY_SPRING_SECURITY =
            Stream.concat(WebUiConfiguration.STATIC_RESOURCES.stream(),
                    Stream.of("/api", "/api/", "/api/2/freetrial/passwordpolicy", "/api/2/freetrial/precheck")).collect(
                    Collectors.toSet());
    /**
     * Bean name of this configuration. defaultSecurityFilterChain also reads it back by reflection
     * for its log message.
     */
    public static final String NAME = "defaultSecurityConfiguration";
    public static final int SSO_ORDER = 1;
    public static final int SECUAUTH_ORDER = SSO_ORDER + 1;
    public static final int SECUFORM_PORTAL_ORDER = SECUAUTH_ORDER + 1;
    public static final int SECUMAILS_DOWNLOAD_ORDER = SECUFORM_PORTAL_ORDER + 1;
    public static final int ADMINISTRATION_ORDER = SECUMAILS_DOWNLOAD_ORDER + 1;
    public static final int WEB_JARS_ORDER = ADMINISTRATION_ORDER + 1;
    public static final int ACTUATOR_ORDER = WEB_JARS_ORDER + 1;
    public static final int DEFAULT_ORDER = ACTUATOR_ORDER + 1;
    public static final String SSO_DEPENDENCY = "saml2SecurityConfiguration";
    public static final String SECUAUTH_DEPENDENCY = "ssoSecurityConfiguration";
    public static final String SECUFORM_PORTAL_DEPENDENCY = "secuauthSecurityConfiguration";
    public static final String SECUMAILS_DOWNLOAD_DEPENDENCY = "secuformPortalSecurityConfiguration";
    public static final String WEB_JARS_DEPENDENCY = "secumailsDownloadSecurityConfiguration";
    public static final String ACTUATOR_DEPENDENCY = "webJarsSecurityConfiguration";
    public static final String DEFAULT_DEPENDENCY = "actuatorSecurityConfiguration";
    /**
     * Anonymous authentication filter key. This gives a way to check if authentication is anonymous.
     */
    private static final String ANONYMOUS_AUTHENTICATION_FILTER_KEY = "sharedKey_8gh6";
    /**
     * Content-Security-Policy template. configureHeaders replaces the "connect-src" token inside
     * it with an expanded directive.
     */
    @Value("${dravanix.header.content.security.policy}")
    protected String contentSecurityPolicy;
    /**
     * Permissions-Policy header value, passed unchanged to setDravanixDefaultHeaders.
     */
    @Value("${dravanix.header.permission.policy}")
    protected String permissionPolicy;
    /**
     * Analytics endpoint. buildPipUrl uses it only if its host is in PIP_URL_WHITELIST.
     */
    @Value("${dravanix.amplitude.server.url}")
    protected String amplitudeServerUrl;
    @Value("${dravanix.productHelp.config.endpoint}")
    protected String productHelpConfigEndpoint;
    /**
     * Prefix of the form login page URL. The generated setter lets it be replaced before
     * configureFormLogin reads it.
     */
    @Setter
    @Value("${dravanix.base.url}")
    private String baseUrl;
    private final CustomWebAuthenticationDetailsSource customWebAuthenticationDetailsSource;
    private final CustomLogoutSuccessHandler logoutSuccessHandler;
    /**
     * Becomes the parent of the manager built in authenticationManager, so it handles any
     * authentication the local providers don't resolve.
     */
    private final ChainedAuthenticationManager chainedAuthenticationManager;
    /**
     * Used both as the form login success handler and inside the custom basic authentication
     * filter.
     */
    private final ChainedAuthenticationHandler chainedAuthenticationHandler;
    /**
     * Stores and loads CSRF tokens for the chain set up in configureCsrfTokenRepository.
     */
    private final HttpMultiChannelCsrfTokenRepository tokenRepository;
    private final IUserRepository userRepository;
    private final IRoleRepository roleRepository;
    /**
     * Failure handler shared by form login and the basic authentication filter.
     */
    private final CustomSimpleUrlAuthenticationFailureHandler customSimpleUrlAuthenticationFailureHandler;
    private final DefaultCookieSerializer cookieSerializer;
    /**
     * A mapping of Endpoint-Selector expressions to spring security web authorization expressions.
     */
    private final Map<String, String> endpointAuthorizationEntries;
    /**
     * Entry point handed to the custom basic authentication filter, not the form login redirect.
     */
    private final BasicAuthenticationEntryPoint basicAuthenticationEntryPoint;
    /**
     * Path that is appended to baseUrl to form the login page and redirect target.
     */
    private final String loginPageUrl;
    /**
     * Handles authenticated requests that the access rules reject.
     */
    private final RestAccessDeniedHandler restAccessDeniedHandler;

    /**
     * All collaborators arrive by constructor injection. The map and the login URL are picked by
     * bean qualifier, because other beans of the same type may exist.
     */
    public DefaultSecurityConfiguration(
            CustomWebAuthenticationDetailsSource customWebAuthenticationDetailsSource,
            CustomLogoutSuccessHandler logoutSuccessHandler,
            ChainedAuthenticationManager chainedAuthenticationManager,
            ChainedAuthenticationHandler chainedAuthenticationHandler,
            HttpMultiChannelCsrfTokenRepository tokenRepository,
            IUserRepository userRepository,
            IRoleRepository roleRepository,
            CustomSimpleUrlAuthenticationFailureHandler customSimpleUrlAuthenticationFailureHandler,
            DefaultCookieSerializer cookieSerializer,
            @Qualifier("endpointAuthorizationEntries") Map<String, String> endpointAuthorizationEntries,
            BasicAuthenticationEntryPoint basicAuthenticationEntryPoint,
            @Qualifier("loginPageUrl") String loginPageUrl,
            RestAccessDeniedHandler restAccessDeniedHandler) {
        this.customWebAuthenticationDetailsSource = customWebAuthenticationDetailsSource;
        this.logoutSuccessHandler = logoutSuccessHandler;
        this.chainedAuthenticationManager = chainedAuthenticationManager;
        this.chainedAuthenticationHandler = chainedAuthenticationHandler;
        this.tokenRepository = tokenRepository;
        this.userRepository = userRepository;
        this.roleRepository = roleRepository;
        this.customSimpleUrlAuthenticationFailureHandler = customSimpleUrlAuthenticationFailureHandler;
        this.cookieSerializer = cookieSerializer;
        this.endpointAuthorizationEntries = endpointAuthorizationEntries;
        this.basicAuthenticationEntryPoint = basicAuthenticationEntryPoint;
        this.loginPageUrl = loginPageUrl;
        this.restAccessDeniedHandler = restAccessDeniedHandler;
    }

    // Sets up the security headers manually, with the spring security default headers disabled.
    public static void setDravanixDefaultHeaders(HeadersConfigurer<HttpSecurity> headers, String cspHeader,
            String permissionPolicyHeader) {
        // defaultsDisabled() removes every header Spring would add by default, so only the headers
        // chained after it are written. HSTS lasts 365 days, which is 31,536,000 seconds, and
        // covers subdomains with preload. Framing is allowed for the same origin only.
        headers
                .defaultsDisabled()
                .frameOptions()
                .sameOrigin()
                .contentSecurityPolicy(cspHeader)
                .and()
                .httpStrictTransportSecurity(
                        hsts -> hsts.includeSubDomains(true)
                                .preload(true)
                                .maxAgeInSeconds(TimeUnit.DAYS.toSeconds(365)))
                .referrerPolicy(ReferrerPolicyHeaderWriter.ReferrerPolicy.SAME_ORIGIN)
                .and()
                .permissionsPolicy(permissions -> permissions.policy(
                        permissionPolicyHeader))
                .and()
                .contentTypeOptions();
    }

    /**
     * Default anonymous authentication provider for anonymous users.
     */
    @Bean("anonymousAuthenticationProvider")
    public AnonymousAuthenticationProvider anonymousAuthenticationProvider() {
        // The key must equal the one set in configureAnonymousAuthentication; a provider rejects
        // anonymous tokens created with a different key.
        return new AnonymousAuthenticationProvider(ANONYMOUS_AUTHENTICATION_FILTER_KEY);
    }

    @Bean
    public AuthenticationManager authenticationManager(HttpSecurity http) throws Exception {
        // Uses the builder shared through HttpSecurity, so any providers already registered on it
        // stay in the built manager.
        AuthenticationManagerBuilder sharedObject = http.getSharedObject(AuthenticationManagerBuilder.class);
        // The resulting ProviderManager tries its own providers first and only delegates to the
        // chained manager when none of them resolves the request.
        sharedObject.parentAuthenticationManager(chainedAuthenticationManager);
        return sharedObject.build();
    }

    @Bean
    public WebSecurityCustomizer webSecurityCustomizer() {
        // The OpenAPI document paths are ignored only on the testing stage. On every other stage
        // they stay behind the filter chain.
        final Stream<String> openApiDocsWhitelist =
                !Stages.isTestingStage() ? Stream.empty() : OPENAPI_WHITELIST.stream();
        // Requests matching these paths bypass the spring security filters.
        return (security) -> security.ignoring().requestMatchers(new OrRequestMatcher(Stream.concat(
                PATHS_IGNORED_BY_SPRING_SECURITY.stream(), openApiDocsWhitelist).map(AntPathRequestMatcher::new).toArray(RequestMatcher[]::new)));
    }

    /**
     * Define default http spring security configuration. All other configurers are executed before this.
     *
     * @param http Http security builder.
     */
    @Order(DEFAULT_ORDER)
    @DependsOn("startupInitializerManager")
    @Bean
    public SecurityFilterChain defaultSecurityFilterChain(HttpSecurity http,
            @Qualifier("authenticationManager") AuthenticationManager authenticationManager) throws Exception {
        // getClass() with getField finds the public NAME of the runtime class, so a subclass that
        // declares its own NAME is logged under that name.
        logApplyingConfig(log, (String) this.getClass().getField("NAME").get(this));
        // CORS support is enabled only when the stage is "testing".
        if (Stages.isStage("testing")) {
            http.cors();
        }
        // Runs before the chain is built and changes the injected serializer instance itself.
        disableSameSiteCookieAttribute();
        // Access rules are registered before configureGlobally, in the iteration order of
        // endpointAuthorizationEntries.
        configureRequestAuthorization(http);
        configureGlobally(http.securityMatcher(new AntPathRequestMatcher("/**")), authenticationManager);
        // With requireExplicitSave(true) the SecurityContext is only stored in the session when it is saved
        // explicitly.
        http.securityContext(configurer -> configurer.requireExplicitSave(true));
        // Building happens after all settings, because HttpSecurity cannot be configured further
        // once build() has run.
        return http.build();
    }

    /**
     * Configure anonymous authentication. If authentication is still anonymous at the end of the spring security filter
     * chain, the site is accessed by anonymous user entry. The shared secret key has to be the same as the key in the
     * {@link AnonymousAuthenticationProvider}. The principal corresponds to the value of the principal of an {@link
     * org.springframework.security.core.Authentication} object. The principal name has to be the same as the name of
     * the anonymous user.
     *
     * @see org.springframework.security.core.context.SecurityContextHolder#getContext()
     * @see org.springframework.security.core.context.SecurityContext#getAuthentication()
     */
    public static void configureAnonymousAuthentication(HttpSecurity http, IUserRepository userRepository,
            IRoleRepository roleRepository) throws Exception {
        // Loads the persisted anonymous user, which becomes the principal of anonymous
        // authentications.
        IUser user = userRepository.findByUsername(ANONYMOUS_USERNAME);
        // List.of rejects null elements, so a missing ROLE_ANONYMOUS role makes this throw a
        // NullPointerException while the chain is being built.
        final List<GrantedAuthority> roles = List.of((Role) roleRepository.findByAuthority("ROLE_ANONYMOUS"));
        // The same key as anonymousAuthenticationProvider, so that provider accepts the tokens
        // this filter creates.
        http.anonymous().principal(user).authorities(roles).key(ANONYMOUS_AUTHENTICATION_FILTER_KEY);
    }

    /**
     * Puts the custom filter at the position of the standard basic authentication filter. It
     * receives the same manager and handlers that form login uses.
     */
    private void configureBasicAuthentication(HttpSecurity http, AuthenticationManager authenticationManager) {
        http.addFilterAt(
                new CustomBasicAuthenticationFilter(authenticationManager, this.basicAuthenticationEntryPoint,
                        this.chainedAuthenticationHandler, this.customSimpleUrlAuthenticationFailureHandler,
                        this.customWebAuthenticationDetailsSource),
                BasicAuthenticationFilter.class);
    }

    private void configureCsrfTokenRepository(HttpSecurity http) throws Exception {
        // Plain request attribute handler without a csrf request attribute name.
        final CsrfTokenRequestAttributeHandler csrfTokenRequestAttributeHandler = new CsrfTokenRequestAttributeHandler();
        // With no attribute name set, the handler publishes the token under its own parameter
        // name, so the token is read from the repository on every request.
        csrfTokenRequestAttributeHandler.setCsrfRequestAttributeName(null);
        // Requests matching any of these patterns skip the CSRF check. The list includes the login
        // processing URL "/spring-authenticate" and several public signup and password reset
        // endpoints. "/multipartupload*" matches only within a single path segment.
        http.csrf(configurer -> configurer.csrfTokenRequestHandler(csrfTokenRequestAttributeHandler)
                .csrfTokenRepository(
                        tokenRepository).ignoringRequestMatchers(
                        new AntPathRequestMatcher("/spring-authenticate"),
                        new AntPathRequestMatcher("/api/2/auth"),
                        new AntPathRequestMatcher("/api/2/auth/captcha"),
                        new AntPathRequestMatcher("/api/2/auth/verification"),
                        new AntPathRequestMatcher("/api/2/auth/verification/newcode"),
                        new AntPathRequestMatcher("/api/2/signup/delivery"),
                        new AntPathRequestMatcher("/api/2/signup/dataroom"),
                        new AntPathRequestMatcher("/api/2/signup/dataroom/dar/send"),
                        new AntPathRequestMatcher("/api/2/signup/delivery/dar/send"),
                        new AntPathRequestMatcher("/api/2/user/reset-password"),
                        new AntPathRequestMatcher("/multipartupload*"),
                        new AntPathRequestMatcher("/api/2/submitbox/createSubmitTicket"),
                        new AntPathRequestMatcher("/api/2/license/set"),
                        new AntPathRequestMatcher("/api/2/freetrial"),
                        new AntPathRequestMatcher("/api/2/freetrial/precheck"),
                        new AntPathRequestMatcher("/api/2/product-improvement-program/initialize"),
                        new AntPathRequestMatcher("/api/2/mail/register/**"),
                        new AntPathRequestMatcher("/api/2/mail/registerAnonymousDownload"),
                        new AntPathRequestMatcher("/api/2/disclaimer/downloadDisclaimer"),
                        new AntPathRequestMatcher("/api/2/user/request-password-reset"),
                        new AntPathRequestMatcher("/webui/admin/samlSelfService/*"),
                        new AntPathRequestMatcher("/datarooms/upload/file/**"),
                        new AntPathRequestMatcher("/datarooms/upload/fileinchunks/**")));
    }

    private void configureExceptionHandling(HttpSecurity http) throws Exception {
        // Authenticated requests that the access rules refuse are sent to the REST handler rather
        // than to the login page.
        http.exceptionHandling().accessDeniedHandler(this.restAccessDeniedHandler);
    }

    private void configureFormLogin(HttpSecurity http) throws Exception {
        String loginUrl = baseUrl + this.loginPageUrl;
        // Credentials are posted as "username" and "password" to "/spring-authenticate", a path
        // that is also public and exempt from CSRF. Failures go to the custom failure handler.
        http.formLogin()
                .authenticationDetailsSource(customWebAuthenticationDetailsSource)
                .loginPage(loginUrl)
                .loginProcessingUrl("/spring-authenticate")
                .defaultSuccessUrl("/secumails/inbox", true)
                .failureHandler(customSimpleUrlAuthenticationFailureHandler)
                .successHandler(chainedAuthenticationHandler)
                .usernameParameter("username")
                .passwordParameter("password");
        // Unauthenticated requests to protected paths are redirected to the same absolute login
        // URL.
        http.exceptionHandling().authenticationEntryPoint(new RedirectLoginUrlAuthenticationEntryPoint(loginUrl));
    }

    private void configureGlobally(HttpSecurity http, AuthenticationManager authenticationManager) throws Exception {
        // The form login too authenticates through the chained manager, not the global one.
        http.authenticationManager(authenticationManager);
        // Each step adds its own configurer to the same HttpSecurity. CSRF goes first and basic
        // authentication goes last.
        configureCsrfTokenRepository(http);
        configureHttps(http);
        configureHeaders(http);
        configureSessionManagement(http);
        // Reads the anonymous user and role from the repositories each time the chain is built.
        configureAnonymousAuthentication(http, userRepository, roleRepository);
        configureFormLogin(http);
        configureLogout(http);
        configureExceptionHandling(http);
        // The basic authentication filter receives the same chained manager that was set on http
        // just above.
        configureBasicAuthentication(http, authenticationManager);
    }

    protected Optional<String> buildPipUrl() {
        URL pipUrl;

        try {
            pipUrl = new URL(amplitudeServerUrl);
        } catch (MalformedURLException e) {
            log.error("Malformed URL encountered for pip url!");
            return Optional.empty();
        }

        // getHost excludes the port, so a URL with a port can still match, but a subdomain of a
        // listed host does not.
        if (PIP_URL_WHITELIST.contains(pipUrl.getHost())) {
            return Optional.of(amplitudeServerUrl);
        }
        return Optional.empty();
    }

    protected Optional<String> buildProductHelpUrl() {
        URL configEndpoint;

        try {
            configEndpoint = new URL(ReferenceUriSchemesSupported.HTTPS + "://" + productHelpConfigEndpoint);
        } catch (MalformedURLException e) {
            log.error("Malformed URL encountered for product help url!");
            return Optional.empty();
        }

        // A blank endpoint gives an empty Optional even though the URL was built above.
        if (productHelpConfigEndpoint.isBlank()) {
            return Optional.empty();
        }
        // Returns the parsed URL's string form, which still includes the https scheme.
        return Optional.of(configEndpoint.toString());
    }

    protected void configureHeaders(HttpSecurity http) throws Exception {
        Optional<String> pipUrl = buildPipUrl();
        Optional<String> productHelpUrl = buildProductHelpUrl();

        // With both URLs present, the directive becomes "connect-src 'self' <pipUrl> <helpUrl>".
        // With only the help URL present, two spaces separate 'self' from it.
        String connect = "connect-src 'self' ";
        if (pipUrl.isPresent()) {
            connect += pipUrl.get();
        }
        if (productHelpUrl.isPresent()) {
            connect += " " + productHelpUrl.get();
        }

        // Overwrites the field. If the template contains no "connect-src" text, the policy stays
        // unchanged.
        contentSecurityPolicy = contentSecurityPolicy.replace("connect-src", connect);

        // The header configuration reads the rewritten policy from the field, not the value
        // originally injected.
        http.headers(configurer -> setDravanixDefaultHeaders(configurer, contentSecurityPolicy, permissionPolicy));
    }

    private void configureLogout(HttpSecurity http) throws Exception {
        // Logout invalidates the session, deletes the "anticsrfattr" cookie and accepts only GET
        // on "/j_spring_security_logout". The false flag makes the path match case-insensitive.
        http.logout()
                // Invalidate the session after logout
                .invalidateHttpSession(true)
                // Delete the anticsrfattr cookie
                .deleteCookies("anticsrfattr")
                // Logout via GET request
                .logoutRequestMatcher(
                        new AntPathRequestMatcher("/j_spring_security_logout", HttpMethod.GET.name(), false))
                // Logout success handler
                .logoutSuccessHandler(logoutSuccessHandler);
    }

    /**
     * Configures the authorization of incoming requests.
     *
     * @param http Http configuration.
     * @throws Exception In case there is a problem.
     */
    private void configureRequestAuthorization(HttpSecurity http) throws Exception {
        // Each map entry becomes a path matcher paired with an access expression. Because the
        // first rule that matches decides, the map's iteration order sets the precedence.
        http.authorizeRequests(registry -> endpointAuthorizationEntries.forEach(
                (path, access) -> registry.requestMatchers(toRequestMatcher(path)).access(access)));
    }

    private RequestMatcher toRequestMatcher(String pattern) {
        return new AntPathRequestMatcher(pattern);
    }

    /**
     * Only turns on session management with its default settings.
     */
    private void configureSessionManagement(HttpSecurity http) throws Exception {
        http.sessionManagement();
    }

    /**
     * Sets the SameSite attribute of the session cookie to 'None', so the cookie is also sent with cross-site
     * requests.
     */
    private void disableSameSiteCookieAttribute() {
        // Modifies the serializer bean while the filter chain is being built, not per request.
        cookieSerializer.setSameSite("none");
    }
}

package com.dravanix.security.config;

import com.dravanix.server.security.domain.config.infrastructure.ApplyingConfigLogger;
import com.dravanix.server.security.domain.http.infrastructure.HttpsConfigurer;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.OrRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * Security configuration of the SAML 2 endpoints, the first of the chained security configurations
 * (the SSO configuration depends on this one). The endpoints are reached without a login, as the
 * login happens through them: the identity provider, an outside host named by
 * "dravanix.saml.idp.metadata.url", sends the user back to them. The self service of the SAML
 * credentials (/webui/admin/samlSelfService) stays with the default configuration, which requires
 * the root role for it.
 */
@Configuration(Saml2SecurityConfiguration.NAME)
@Log4j2
public class Saml2SecurityConfiguration implements HttpsConfigurer, ApplyingConfigLogger {

    public static final String NAME = "saml2SecurityConfiguration";

    /**
     * The SAML endpoints below /saml, such as the assertion consumer /saml/SSO after which
     * SamlRedirectingAuthenticationSuccessHandler redirects.
     */
    private static final String SAML_ANT_PATH = "/saml/**";

    /**
     * The SAML 2 login endpoints below /login/saml2, such as /login/saml2/sso/metadata that
     * OutlookUpdateCounterService watches for Outlook Add-in logins.
     */
    private static final String SAML2_LOGIN_ANT_PATH = "/login/saml2/**";

    @Value("${dravanix.header.content.security.policy}")
    private String contentSecurityPolicy;

    @Value("${dravanix.header.permission.policy}")
    private String permissionPolicy;

    @Order(0)
    @Bean
    public SecurityFilterChain saml2SecurityFilterChain(HttpSecurity http) throws Exception {
        logApplyingConfig(log, NAME);
        final RequestMatcher samlRequestMatcher = new OrRequestMatcher(new AntPathRequestMatcher(SAML_ANT_PATH),
                new AntPathRequestMatcher(SAML2_LOGIN_ANT_PATH));
        // The identity provider posts its response from its own origin, so the request carries no
        // CSRF token of this server.
        http.securityMatcher(samlRequestMatcher)
                .csrf(csrf -> csrf.ignoringRequestMatchers(samlRequestMatcher))
                .authorizeHttpRequests(requests -> requests
                        .requestMatchers(samlRequestMatcher)
                        .permitAll())
                .headers(configurer -> DefaultSecurityConfiguration.setDravanixDefaultHeaders(configurer, contentSecurityPolicy,
                        permissionPolicy));

        configureHttps(http);
        return http.build();
    }
}

package com.dravanix.security.config;

import com.dravanix.server.security.domain.config.infrastructure.ApplyingConfigLogger;
import com.dravanix.server.security.domain.http.infrastructure.HttpsConfigurer;

import lombok.extern.log4j.Log4j2;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

/**
 * {@link SecurityFilterChain} to secure the Administration endpoint.<br>
 * The administration is only accessible to users with the ADMIN role.
 */
@Log4j2
@Configuration(AdministrationSecurityConfiguration.NAME)
public class AdministrationSecurityConfiguration implements HttpsConfigurer, ApplyingConfigLogger {

    // ---- Constants

    public static final String NAME = "administrationSecurityConfiguration";
    private static final String ADMINISTRATION_ANT_PATH = "/administration/**";


    // ---- Public interface

    @Order(5)
    @Bean
    public SecurityFilterChain administrationSecurityFilterChain(final HttpSecurity http) throws Exception {
        logApplyingConfig(log, NAME);

        // One matcher instance both selects the requests this chain handles and carries the role
        // rule, so the two path sets cannot drift apart; @Order(5) lets this chain be tried before
        // the actuator chain.
        final AntPathRequestMatcher administrationRequestMatcher = new AntPathRequestMatcher(ADMINISTRATION_ANT_PATH);
        // hasRole("ADMIN") checks for the authority ROLE_ADMIN, because Spring Security adds the
        // ROLE_ prefix; a request such as /administration/users without that authority is refused.
        http.securityMatchers(httpSecurityRequestMatcherConfigurer -> httpSecurityRequestMatcherConfigurer
                .requestMatchers(administrationRequestMatcher))
                .authorizeHttpRequests(
                        httpSecurityRequestMatcherAuthorizeHttpRequests -> httpSecurityRequestMatcherAuthorizeHttpRequests
                                .requestMatchers(administrationRequestMatcher).hasRole("ADMIN")
                )
        ;

        configureHttps(http);

        return http.build();
    }

}

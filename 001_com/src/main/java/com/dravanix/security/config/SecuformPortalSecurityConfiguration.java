/*
 * Builds the order-3 filter chain for everything under /secuform/portal and grants permitAll to
 * all of it. After the shared HTTPS settings are applied, the X-Frame-Options header is turned off
 * when the xframeoptions property is false, so that portal pages can be framed by other origins.
 * When the property is true, the header defaults stay in place. The flag is read only once, when
 * the chain bean is built.
 */
package com.dravanix.security.config;

import com.dravanix.server.security.domain.config.infrastructure.ApplyingConfigLogger;
import com.dravanix.server.security.domain.http.infrastructure.HttpsConfigurer;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

@Configuration(SecuformPortalSecurityConfiguration.NAME)
@DependsOn(SecuAuthSecurityConfig.NAME)
@Log4j2
public class SecuformPortalSecurityConfiguration implements HttpsConfigurer, ApplyingConfigLogger {

    public static final String NAME = "secuformPortalSecurityConfiguration";

    private static final String PORTAL_PATH = "/secuform/portal/**";

    /**
     * The setter can change the flag, but the change only has an effect if made before
     * secuformSecurityFilterChain runs.
     */
    @Setter
    @Value("${dravanix.secuforms.xframeoptions.enabled}")
    private boolean sameOriginEnabled;

    @Value("${dravanix.header.content.security.policy}")
    private String contentSecurityPolicy;

    @Order(3)
    @Bean
    public SecurityFilterChain secuformSecurityFilterChain(HttpSecurity httpSecurity) throws Exception {
        logApplyingConfig(log, NAME);
        var requestMatcher = new AntPathRequestMatcher(PORTAL_PATH);
        httpSecurity
                .securityMatchers(matchers -> matchers.requestMatchers(requestMatcher))
                .authorizeRequests(requests -> requests
                        .requestMatchers(requestMatcher).permitAll()
                );

        configureHttps(httpSecurity);
        if (!sameOriginEnabled) {
            disableXFrameOptions(httpSecurity);
        }
        return httpSecurity.build();
    }

    /**
     * Switches off only the frame-options header on the given builder and leaves the other header
     * settings untouched.
     */
    private void disableXFrameOptions(HttpSecurity secuformHttp) throws Exception {
        secuformHttp.headers().frameOptions().disable();
    }

}

package com.dravanix.security.config;

import com.dravanix.server.security.domain.config.infrastructure.ApplyingConfigLogger;
import com.dravanix.server.security.domain.http.infrastructure.HttpsConfigurer;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

@Configuration(WebJarsSecurityConfiguration.NAME)
@DependsOn("secumailsDownloadSecurityConfiguration")
@Log4j2
public class WebJarsSecurityConfiguration implements HttpsConfigurer, ApplyingConfigLogger {

    public static final String NAME = "webJarsSecurityConfiguration";

    private static final String WEBJARS_ANT_PATH = "/webjars/**";

    @Value("${dravanix.header.content.security.policy}")
    private String contentSecurityPolicy;

    @Value("${dravanix.header.permission.policy}")
    private String permissionPolicy;

    /**
     * Spring Security uses the first chain whose matcher fits the request, so the order value sets
     * where this chain is checked among the others.
     */
    @Order(6)
    @Bean
    public SecurityFilterChain webJarsSecurityFilterChain(HttpSecurity http) throws Exception {
        logApplyingConfig(log, NAME);
        // The security matcher limits every setting below to webjars paths.
        http.securityMatchers(configurer -> configurer.requestMatchers(new AntPathRequestMatcher(WEBJARS_ANT_PATH)))
                .headers(configurer -> DefaultSecurityConfiguration.setDravanixDefaultHeaders(configurer, contentSecurityPolicy, permissionPolicy));

        configureHttps(http);

        return http.build();
    }
}

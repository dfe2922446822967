/*
 * Builds the security filter chain for Spring Boot actuator endpoints and, when a debug property
 * is enabled, an in-memory store of recent HTTP exchanges. The chain covers every actuator
 * endpoint except shutdown and permits all matched requests, creating a session only when one is
 * required.
 */
package com.dravanix.security.config;

import com.dravanix.server.security.domain.config.infrastructure.ApplyingConfigLogger;
import com.dravanix.server.security.domain.http.infrastructure.HttpsConfigurer;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.autoconfigure.security.servlet.EndpointRequest;
import org.springframework.boot.actuate.context.ShutdownEndpoint;
import org.springframework.boot.actuate.web.exchanges.HttpExchangeRepository;
import org.springframework.boot.actuate.web.exchanges.InMemoryHttpExchangeRepository;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;

/**
 * {@link SecurityFilterChain} for the actuator endpoints matched by {@link EndpointRequest}.<br>
 * All matched endpoints except the {@link ShutdownEndpoint} are permitted.
 */
@Log4j2
@Configuration(ActuatorSecurityConfiguration.NAME)
@DependsOn("webJarsSecurityConfiguration")
public class ActuatorSecurityConfiguration implements HttpsConfigurer, ApplyingConfigLogger {

    // ---- Constants

    public static final String NAME = "actuatorSecurityConfiguration";


    // ---- Public services

    @Order(7)
    @Bean
    public SecurityFilterChain actuatorSecurityFilterChain(final HttpSecurity http) throws Exception {
        logApplyingConfig(log, NAME);

        // Shutdown requests are left out of this chain's matcher, so they fall to whichever later
        // filter chain matches them; @Order(7) places this chain after lower-ordered ones such as
        // the administration chain at 5.
        http.securityMatcher(EndpointRequest.toAnyEndpoint().excluding(
                ShutdownEndpoint.class
        ))
        .authorizeRequests(authorizationManagerRequestMatcherRegistry -> authorizationManagerRequestMatcherRegistry.anyRequest().permitAll())
        .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.IF_REQUIRED);

        // The shared HTTPS settings from HttpsConfigurer must be applied before build, because a
        // built HttpSecurity can no longer be changed.
        configureHttps(http);

        return http.build();
    }


    //---- HTTP trace repository for debugging actuator.httpexchanges endpoint

    @Bean
    @ConditionalOnProperty(prefix = "dravanix.debug.actuator.httptrace", name = "enabled", havingValue = "true")
    HttpExchangeRepository httpTraceRepository(
            @Value("${dravanix.debug.actuator.httptrace.capacity}") final int httpTraceCapacity
    ) {
        // Keeps only the most recent exchanges up to the given capacity and drops older ones; the
        // capacity property has no default, so enabling tracing without it fails at startup.
        final InMemoryHttpExchangeRepository repository = new InMemoryHttpExchangeRepository();
        repository.setCapacity(httpTraceCapacity);
        return repository;
    }

}

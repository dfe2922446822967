package com.dravanix.server.security.domain.http.infrastructure;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;

/**
 * Lets a security configuration require HTTPS for every request of its filter chain; a request
 * over plain HTTP is redirected to HTTPS.
 */
public interface HttpsConfigurer {

    @SuppressWarnings("deprecation")
    default void configureHttps(final HttpSecurity http) throws Exception {
        http.requiresChannel(channel -> channel.anyRequest().requiresSecure());
    }
}

/*
 * Registers a CORS filter named corsFilter whose allowed origins depend on the stage. On testing,
 * both the dev origins and the origin part of each OWA path are allowed. On production, only the
 * OWA path origins are allowed, and only when dravanix.owa.origin.enabled is set.
 */
package com.dravanix.security.config;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.filter.CorsFilter;

@Configuration
public class CorsConfig {

    public static final String DOMAIN_EXTRACTION_PATTERN = "((?:[^/]*/){2}[^/]*)/.*";
    public static final Function<String, String> DOMAIN_EXTRACTOR = dravanixOwaPath -> dravanixOwaPath.replaceFirst(DOMAIN_EXTRACTION_PATTERN, "$1");

    @Value("${dravanix.dev.allow.origin:}")
    private String[] dravanixDevAllowOrigin = new String[0];

    @Value("${dravanix.owa.allow.path:}")
    private String[] dravanixOwaAllowPath = new String[0];


    @Bean(name = "corsFilter")
    @Conditional(CorsOnStageTestingCondition.class)
    public CorsFilter corsOnStageTestingFilter() {
        return applyCorsFilter(
                Stream.concat(
                        Arrays.stream(dravanixDevAllowOrigin),
                        Arrays.stream(dravanixOwaAllowPath).map(DOMAIN_EXTRACTOR)
                )
                        .collect(Collectors.toList())
        );
    }

    @Bean(name = "corsFilter")
    @ConditionalOnProperty({"dravanix.owa.origin.enabled"})
    @Conditional(CorsOnStageProductionCondition.class)
    public CorsFilter corsOnStageProductionFilter() {
        return applyCorsFilter(
                Arrays.stream(dravanixOwaAllowPath).map(DOMAIN_EXTRACTOR)
                .toList()
        );
    }

    /**
     * Applies one configuration to every path, allowing any header and method and exposing the two
     * authorization error headers to browser scripts.
     */
    private CorsFilter applyCorsFilter(final List<String> allowOriginPaths) {
        final var source = new UrlBasedCorsConfigurationSource();
        final var config = new CorsConfiguration();
        config.setAllowedOrigins(allowOriginPaths);
        config.addAllowedHeader("*");
        config.addAllowedMethod("*");
        // Because credentials are allowed, origins must be listed explicitly; Spring rejects the *
        // wildcard in allowed origins in that case.
        config.setAllowCredentials(true);
        config.addExposedHeader("Authorization-Error");
        config.addExposedHeader("Authorization-Errors");
        source.registerCorsConfiguration("/**", config);
        return new CorsFilter(source);
    }

}

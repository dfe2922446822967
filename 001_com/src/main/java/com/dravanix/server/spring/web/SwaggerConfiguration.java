/*
 * Supplies the OpenAPI document metadata (title, description and version) as a Spring bean for the
 * generated API description.
 */
package com.dravanix.server.spring.web;

import io.swagger.v3.core.jackson.ModelResolver;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Info;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Registered only when dravanix.stage equals "Testing"; if the property is absent, no OpenAPI bean
 * exists.
 */
@Configuration
@ConditionalOnProperty(prefix = "dravanix", name = "stage", havingValue = "Testing", matchIfMissing = false)
public class SwaggerConfiguration {

    static {
        // Static flag shared by all Swagger model resolvers in the JVM, making enum types appear
        // as referenced schema components instead of being inlined at each use.
        ModelResolver.enumsAsRef = true;
    }

    @Bean
    public OpenAPI trustNetworksOpenAPI() {
        return new OpenAPI()
                .info(new Info().title("Trust Networks API")
                        .description("API for Trust Networks").version("v1")
                );
    }
}

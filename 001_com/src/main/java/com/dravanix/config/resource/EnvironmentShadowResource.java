package com.dravanix.config.resource;

import java.util.Optional;

import lombok.Setter;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Shadows config values with the Spring environment: a config key that is set as a system
 * property, an environment variable or in secutransfer.properties/.yml overrides the stored value.
 * This is also how values that are needed before the database is reachable (such as the JDBC
 * settings) reach the config manager.
 */
@Component
public class EnvironmentShadowResource implements IShadowResource, EnvironmentAware {

    @Setter
    private Environment environment;

    @Override
    public String getName() {
        return "environment";
    }

    @Override
    public Optional<String> findValue(final String propertyName) {
        return environment == null ? Optional.empty() : Optional.ofNullable(environment.getProperty(propertyName));
    }
}

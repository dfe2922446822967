/*
 * Picks the Amplitude environment and API key for this server. The environment name is read from
 * the config manager on every call, and the key is then looked up for that environment in Ampli's
 * API_KEY map. The server URL is injected separately from a Spring property.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure;

import com.amplitude.ampli.Ampli;
import com.dravanix.config.manager.IConfigManager;

import java.util.Optional;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class RetrieveAmplitudeConfig {

    public static final String SYSTEM_PROPERTY_PRODUCTION = "production";
    public static final String SYSTEM_PROPERTY_DEVELOPMENT = "development";

    @Getter
    @Setter
    @Value("${dravanix.amplitude.server.url}")
    private String amplitudeUrl;

    private final IConfigManager configManager;

    public Ampli.Environment getAmplitudeEnvironment() {
        // A missing value becomes an empty string, so the switch cannot throw on null. Any name
        // other than "production", including the empty string, falls back to DEVELOPMENT.
        String environment = Optional.ofNullable(configManager.findValueString("dravanix.server.amplitude.environment")).orElse("");

        return switch (environment) {
            case SYSTEM_PROPERTY_PRODUCTION -> Ampli.Environment.PRODUCTION;
            case SYSTEM_PROPERTY_DEVELOPMENT -> Ampli.Environment.DEVELOPMENT;
            default -> Ampli.Environment.DEVELOPMENT;
        };
    }

    public String getAmplitudeApiKey() {
        // Reads the environment again on each call rather than caching it.
        return Ampli.API_KEY.get(getAmplitudeEnvironment());
    }


}

package com.dravanix.state.domain.config.application;

import com.dravanix.state.domain.config.model.SystemConfiguration;
import com.dravanix.state.domain.config.model.SystemConfigurations;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Reads configurations that anybody may read.
 */
@Service
@RequiredArgsConstructor
public class FindConfigurationService {

    private final SystemConfigurations systemConfigurations;

    /**
     * @throws IllegalArgumentException if the key has no value or is not readable without authority
     */
    public SystemConfiguration findConfigurationByKey(final String key) {
        return systemConfigurations.findConfigurationByKey(key)
                .orElseThrow(() -> new IllegalArgumentException("No readable configuration with key '" + key + "'!"));
    }
}

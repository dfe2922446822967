package com.dravanix.state.domain.config.model;

import java.util.Optional;
import java.util.UUID;

/**
 * Port to the server configuration.
 */
public interface SystemConfigurations {

    /** A configuration readable without authority (an "insensitive" value); empty for other keys. */
    Optional<SystemConfiguration> findConfigurationByKey(String key);

    /** The value the user has, including the values of his groups. */
    Optional<SystemConfiguration> findConfigurationByUserIdAndKey(UUID userId, String key);

    /** True as soon as one group of the user has the boolean set; else the value of the last group. */
    Optional<SystemConfiguration> findBooleanConfigurationByUserIdAndKeyAndCheckEachGroupOfUser(UUID userId, String key);
}

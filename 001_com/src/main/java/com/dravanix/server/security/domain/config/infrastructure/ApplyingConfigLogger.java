package com.dravanix.server.security.domain.config.infrastructure;

import org.apache.logging.log4j.Logger;

/**
 * Lets a security configuration log which filter chain it is building.
 */
public interface ApplyingConfigLogger {

    default void logApplyingConfig(final Logger log, final String configurationName) {
        log.info("Applying security configuration '{}'", configurationName);
    }
}

/*
 * Spring configuration that builds a single LogMappingBean whose log category prefixes map to
 * files under the logs folder of the dravanix.home property, so moving that property moves all
 * four log files.
 */
package com.dravanix.server.manager;

import com.dravanix.server.manager.management.LogMappingBean;

import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@SuppressWarnings("MagicNumber")
@Configuration
public class ManagerConfiguration {

    /**
     * The dravanix.home placeholder is resolved when the bean is created, and Map.of gives an
     * unmodifiable map that rejects duplicate keys.
     */
    @Bean
    LogMappingBean logMapping(@Value("${dravanix.home}") String dravanixHome) {
        LogMappingBean bean = new LogMappingBean();
        // Maps each log category prefix to a file path below dravanix.home, e.g. "storage" to
        // dravanix.home + "/logs/storage".
        bean.setPrefixLogfileMapping(Map.of("storage", dravanixHome + "/logs/storage", "system",
                dravanixHome + "/logs/dravanix-server", "security", dravanixHome + "/logs/security", "persistence",
                dravanixHome + "/logs/persistence"));
        return bean;
    }
}

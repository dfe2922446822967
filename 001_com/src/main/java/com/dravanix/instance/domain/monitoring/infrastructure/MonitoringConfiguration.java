/*
 * Registers the two product-improvement tracking services as Spring beans, each built around the
 * client bean qualified as "pipClient". The configuration-change service also gets the user
 * repository, the config manager and the HTTP request. It uses them to resolve the acting user and
 * the session and device identifiers when an event arrives.
 */
package com.dravanix.instance.domain.monitoring.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.server.persistence.user.IUserRepository;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MonitoringConfiguration {

    @Bean
    PipTrackInstanceService pipTrackInstanceService(@Qualifier("pipClient") final PipClient pipClient) {
        return new PipTrackInstanceService(pipClient);
    }

    @Bean
    PipTrackSystemConfigurationChangedService pipTrackSystemConfigurationChangedService(@Qualifier("pipClient") final PipClient pipClient, final IUserRepository userRepository, final IConfigManager configManager, final HttpServletRequest request) {
        return new PipTrackSystemConfigurationChangedService(pipClient, userRepository, configManager, request);
    }
}

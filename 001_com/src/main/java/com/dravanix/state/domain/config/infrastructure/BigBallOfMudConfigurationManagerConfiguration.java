/*
 * Registers the SystemConfigurations bean, backed by ConfigurationManagerRepository over the
 * config manager and the user repository.
 */
package com.dravanix.state.domain.config.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.state.domain.config.model.SystemConfigurations;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@Configuration
public class BigBallOfMudConfigurationManagerConfiguration {

    @Bean
    SystemConfigurations systemConfigurations(@Lazy @Qualifier("configManager") IConfigManager configManager, IUserRepository userRepository) {
        return new ConfigurationManagerRepository(configManager, userRepository);
    }

}

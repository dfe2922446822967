/*
 * Registers the listener that reports accounts created by an admin to the product improvement
 * program, wiring it with the PIP client, the user repository and the config manager.
 */
package com.dravanix.admin.domain.admin.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.server.persistence.user.IUserRepository;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AdminConfiguration {

    /**
     * The qualifier picks the PipClient bean named "pipClient", so another PipClient bean cannot
     * be injected here by mistake.
     */
    @Bean
    PipTrackNewUserAccountCreatedByAdminService pipTrackNewUserAccountCreatedByAdminService(@Qualifier("pipClient") PipClient pipClient,
                                                                                            IUserRepository userRepository,
                                                                                            IConfigManager configManager) {
        return new PipTrackNewUserAccountCreatedByAdminService(pipClient, userRepository, configManager);
    }
}

/*
 * Declares the bean that tracks ticket creation, wiring it with the qualified program client and
 * the config manager.
 */
package com.dravanix.secuform.domain.submitbox.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SubmitBoxConfiguration {

  @Bean
  PipTrackSubmitBoxTicketCreatedService pipTrackSubmitBoxTicketCreatedService(
      @Qualifier("pipClient") PipClient pipClient, IConfigManager configManager) {
    return new PipTrackSubmitBoxTicketCreatedService(pipClient, configManager);
  }
}

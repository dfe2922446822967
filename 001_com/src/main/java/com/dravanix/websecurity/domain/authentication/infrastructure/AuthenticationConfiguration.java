/*
 * Spring configuration that registers the REST authentication success handler, which publishes
 * login domain events. It also registers the service that reports logins to the product
 * improvement program through PipClient.
 */
package com.dravanix.websecurity.domain.authentication.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;

import jakarta.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class AuthenticationConfiguration {

  @Bean
  public RestAuthSuccessHandler restAuthSuccessHandler(
      final DomainEventPublisher domainEventPublisher) {
    return new RestAuthSuccessHandler(domainEventPublisher);
  }

  @Bean
  public PipTrackLoggedInService pipTrackLoggedInService(
      @Qualifier("pipClient") final PipClient pipClient,
      final IConfigManager configManager,
      final HttpServletRequest httpServletRequest) {
    // The @Qualifier selects the bean named pipClient. The injected request is what the service
    // reads PIP session and device ids from for interactive logins.
    return new PipTrackLoggedInService(pipClient, configManager, httpServletRequest);
  }
}

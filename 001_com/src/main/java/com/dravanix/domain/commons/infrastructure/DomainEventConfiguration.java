/*
 * Registers the actor-aware publisher as the DomainEventPublisher bean, wiring in Spring's event
 * publisher and the authentication retriever.
 */
package com.dravanix.domain.commons.infrastructure;

import com.dravanix.server.authentication.IAuthenticationRetriever;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DomainEventConfiguration {

  @Bean
  public DomainEventPublisher domainEventPublisher(
      ApplicationEventPublisher publisher,
      IAuthenticationRetriever authenticationRetriever) {
    // The constructor is package-private, so this configuration, in the same package, is where the
    // publisher is created.
    return new ActorAwareDomainEventPublisher(publisher, authenticationRetriever);
  }
}

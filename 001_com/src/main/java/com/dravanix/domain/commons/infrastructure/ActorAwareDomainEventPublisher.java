/*
 * Publishes domain events through Spring's ApplicationEventPublisher. Before each event it writes
 * a trace-level log line naming the acting user, which it gets from the authentication retriever.
 */
package com.dravanix.domain.commons.infrastructure;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.server.authentication.IAuthenticationRetriever;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEventPublisher;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Log4j2
public class ActorAwareDomainEventPublisher implements DomainEventPublisher {

  private final ApplicationEventPublisher publisher;
  private final IAuthenticationRetriever authenticationRetriever;

  @Override
  public void publish(DomainEvent event) {
    // Logging runs first and swallows its own exceptions, so a failure to resolve the actor never
    // blocks publication.
    tryDomainEventLogging(event);
    publisher.publishEvent(event);
  }

  private void tryDomainEventLogging(DomainEvent event) {
    try {
      // When no authenticated user UUID is present, the log shows SYSTEM as the actor.
      var actor = authenticationRetriever.retrieveAuthenticatedUserUuid().orElse("SYSTEM");
      this.getLog().trace("ACTOR [{}] TRIGGERED [{}]", actor, event);
    } catch (Exception e) {
      this.getLog().trace("Encountered exception when trying to log domain event [%s]!".formatted(event), e);
    }
  }

  /**
   * Package-visible accessor for the Lombok logger; both log calls go through it.
   */
  Logger getLog() {
    return log;
  }
}

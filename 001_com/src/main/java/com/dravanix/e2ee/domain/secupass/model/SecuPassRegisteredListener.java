/*
 * Reacts to both the SecuPassRegistered and the SecuPassXRegistered event by passing the event's
 * SecuPass to InviterGrantsAccessToInvitedUser, which sends the access notifications.
 */
package com.dravanix.e2ee.domain.secupass.model;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;

@RequiredArgsConstructor
@Log4j2
public class SecuPassRegisteredListener {

  private final InviterGrantsAccessToInvitedUser inviterGrantsAccessToInvitedUser;

  @Async
  @EventListener
  public void handle(final SecuPassRegistered secuPassRegistered) {
    log.debug(
      "Handling SecuPassRegistered event for user id: {}",
      secuPassRegistered.getSecuPass().getSecutransferUserId());

    this.inviterGrantsAccessToInvitedUser.triggerNotification(secuPassRegistered.getSecuPass());
  }


  @Async
  @EventListener
  public void handle(final SecuPassXRegistered secuPassRegistered) {
    log.debug(
      "Handling SecuPassXRegistered event for user id: {}",
      secuPassRegistered.getSecuPass().getSecutransferUserId());

    this.inviterGrantsAccessToInvitedUser.triggerNotification(secuPassRegistered.getSecuPass());
  }

}

/*
 * Reacts to DataroomAccessGranted events by passing the granting user, the receiving user, the
 * dataroom's name as text and its id to the service that notifies about granted file access.
 * Without @Async the handler runs in the publisher's thread, so a notification failure reaches the
 * publisher.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.infrastructure;

import com.dravanix.dataroom.domain.dataroom.model.DataroomAccessGranted;
import com.dravanix.notification.domain.notification.application.NotifyAboutE2eeDataroomFileAccessGrantedService;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;

@Log4j2
@AllArgsConstructor
public class DataroomAccessGrantedListener {

  private final NotifyAboutE2eeDataroomFileAccessGrantedService notifyAboutE2eeDataroomFileAccessGrantedService;

  @EventListener
  public void handle(DataroomAccessGranted dataroomAccessGranted) {
    log.debug("handling DataroomAccessGranted {}", dataroomAccessGranted);
    notifyAboutE2eeDataroomFileAccessGrantedService.notifyAboutFileAccessGranted(
        dataroomAccessGranted.getUserWhoGrantedAccess(),
        dataroomAccessGranted.getUserWhoGotAccess(),
        dataroomAccessGranted.getDataroomName().getName(),
        dataroomAccessGranted.getDataroomId()
    );
  }
}

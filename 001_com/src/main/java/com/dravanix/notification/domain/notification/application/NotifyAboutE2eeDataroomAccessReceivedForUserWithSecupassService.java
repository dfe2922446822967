/*
 * Sends the E2EE dataroom-access-received notification for a user with Secupass. All work is in
 * BaseNotifyAboutDataroomAccessReceivedService; this class adds only its notification type and
 * forwards notify with the same arguments.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.server.manager.user.IUserManager;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutE2eeDataroomAccessReceivedForUserWithSecupassService
    extends BaseNotifyAboutDataroomAccessReceivedService {

  /**
   * The type that sets this service apart from the variant without Secupass, exposed through a
   * Lombok-generated protected getter.
   */
  @Getter(AccessLevel.PROTECTED) private final NotificationType notificationType =
      NotificationType.NOTIFY_E2EE_DATAROOM_ACCESS_RECEIVED_FOR_USER_WITH_SECUPASS;

  public NotifyAboutE2eeDataroomAccessReceivedForUserWithSecupassService(
      RenderTemplate renderTemplate,
      QueueNotificationForSending queueNotificationForSending,
      ConfigManagerAdapter configManagerAdapter,
      TemplateMessages templateMessages,
      CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
      IUserManager userManager) {
    super(
        renderTemplate,
        queueNotificationForSending,
        configManagerAdapter,
        templateMessages,
        createTemplateDataWithDefaultSections,
        userManager);
  }

  /**
   * The override only forwards to the base implementation. The two leading UUIDs share a type, so
   * their order (assigner first, then recipient) is not checked by the compiler.
   */
  @Override
  public void notify(
      UUID assignedBySecutransferUserId,
      UUID toSecutransferUserId,
      String dataroomName,
      UUID dataroomId,
      String accessRoleName) {
    super.notify(
        assignedBySecutransferUserId,
        toSecutransferUserId,
        dataroomName,
        dataroomId,
        accessRoleName);
  }
}

/*
 * Sends the end-to-end-encrypted dataroom onboarding notification. The class sets its notification
 * type and forwards its one public method unchanged to the shared onboarding logic in
 * BaseDataroomOnboardingNotificationService.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutE2EEDataroomOnboardingService extends BaseDataroomOnboardingNotificationService {

  /**
   * The notification type is what this subclass contributes. Lombok exposes it through a protected
   * getNotificationType().
   */
  @Getter(AccessLevel.PROTECTED) private final NotificationType notificationType = NotificationType.NOTIFY_E2EE_DATAROOM_ONBOARDING;

  public NotifyAboutE2EEDataroomOnboardingService(
          QueueNotificationForSending queueNotificationForSending,
          RenderTemplate renderTemplate,
          CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
          TemplateMessages templateMessages,
          ConfigManagerAdapter configManagerAdapter) {
    super(
        queueNotificationForSending,
        renderTemplate,
        createTemplateDataWithDefaultSections,
        templateMessages,
        configManagerAdapter);
  }

  /**
   * @param onboardedUser user who has been recently invited.
   * @param initiatingUser user who send out the invitation
   */
  public void notifyAboutE2EEDataroomOnboarding(
      String dataroomName,
      IUser onboardedUser,
      IUser initiatingUser,
      String accessRoleName,
      String processTicketId) {
    // Arguments are passed positionally in the same order. Swapping the two IUser or the three
    // String arguments still compiles but changes who is addressed and what is shown.
    super.notifyAboutOnboarding(
        dataroomName, onboardedUser, initiatingUser, accessRoleName, processTicketId);
  }
}

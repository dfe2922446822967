/*
 * Sends the dataroom-onboarding notification by forwarding to the inherited notifyAboutOnboarding
 * of BaseDataroomOnboardingNotificationService. This class only fixes the
 * NOTIFY_DATAROOM_ONBOARDING type, through a Lombok-generated protected getter.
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

public class NotifyAboutDataroomOnboardingService extends BaseDataroomOnboardingNotificationService {
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_DATAROOM_ONBOARDING;

    public NotifyAboutDataroomOnboardingService(
            QueueNotificationForSending queueNotificationForSending,
            RenderTemplate renderTemplate,
            CreateTemplateDataWithDefaultSections templateDataCreator,
            TemplateMessages templateMessages,
            ConfigManagerAdapter configManagerAdapter) {
        super(queueNotificationForSending, renderTemplate, templateDataCreator, templateMessages, configManagerAdapter);
    }

    /**
     * The arguments pass through unchanged and in the same order. The onboarded and the initiating
     * user are both IUser, so the compiler does not check their order.
     */
    public void notifyAboutDataroomOnboarding(String dataroomName, IUser onboardedUser, IUser initiatingUser, String accessRoleName, String processTicketId) {
        super.notifyAboutOnboarding(dataroomName, onboardedUser, initiatingUser, accessRoleName, processTicketId);
    }
}

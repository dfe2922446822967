/*
 * Notifies a user that access to a dataroom was assigned to them. The public method forwards its
 * five arguments, in the same order, to the inherited notify of
 * BaseNotifyAboutDataroomAccessReceivedService. This class adds only the
 * NOTIFY_DATAROOM_ACCESS_RECEIVED type, through a Lombok-generated protected getter. Everything
 * beyond choosing the type is done by the inherited method.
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

public class NotifyAboutDataroomAccessReceivedService extends BaseNotifyAboutDataroomAccessReceivedService {
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_DATAROOM_ACCESS_RECEIVED;

    public NotifyAboutDataroomAccessReceivedService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections templateDataCreator,
            IUserManager userManager) {
        // The user manager goes to the base constructor together with the template and queue
        // collaborators; this class keeps no reference of its own.
        super(renderTemplate, queueNotificationForSending, configManagerAdapter, templateMessages, templateDataCreator, userManager);
    }

    /**
     * The assigning user comes first and the receiving user second; both are UUIDs, so swapping
     * them at a call site is not caught by the compiler.
     */
    public void notifyAboutDataroomAccessReceived(UUID assignedBySecutransferUserId,
                                                  UUID toSecutransferUserId,
                                                  String dataroomName,
                                                  UUID dataroomId,
                                                  String accessRoleName) {
        super.notify(assignedBySecutransferUserId, toSecutransferUserId, dataroomName, dataroomId, accessRoleName);
    }
}

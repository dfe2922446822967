package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.notification.IEmailNotification;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.MailtextTypeData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.notification.domain.template.model.TextField;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.Getter;

/**
 * Reports a failed delivery back to the sender of the notification. The undelivered notification
 * supplies two addresses: its to address is written into the body next to the reason, and its from
 * address receives the mail. The mail is queued through queueNotificationForSendingDaemon. The
 * TemplateHolder uses its no-argument constructor, so no user language is involved.
 */
public class NotifyAboutDeliveryFailureService extends BaseNotificationService {
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_DELIVERY_FAILURE;

    public NotifyAboutDeliveryFailureService(RenderTemplate renderTemplate, QueueNotificationForSending queueNotificationForSending,
                                             ConfigManagerAdapter configManagerAdapter, TemplateMessages templateMessages,
                                             CreateTemplateDataWithDefaultSections templateDataCreator) {
        super(queueNotificationForSending, renderTemplate, templateDataCreator, templateMessages, configManagerAdapter);
    }

    /**
     * Notifies the sender of a notification that it could not be delivered to its recipient.
     */
    public void notifyAboutDeliveryFailure(IEmailNotification notify, String reason) {
        // A default holder is used because no user record is read from which a language could be
        // taken.
        TemplateHolder templateHolder = new TemplateHolder();
        // Only the failed recipient's address and the reason feed the body.
        var templateData = this.createTemplateData(templateHolder, notify.getToAddress(), reason);

        // The from address of the failed notification is the receiver, so the report reaches
        // whoever sent the original mail.
        this.queueNotificationForSendingDaemon(
                templateData,
                notify.getFromAddress(),
                templateHolder.prefixedSubject());
    }

    /**
     * The title takes no arguments; the body gets the failed address and then the reason, and both
     * are wrapped into the returned Either.
     */
    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
            TemplateHolder templateHolder, String toAddress, String reason) {
        TextField mainTitle = templateHolder.mainTitle();
        MailtextTypeData mainBody = MailtextTypeData.from(templateHolder.mainBody(toAddress, reason));
        return templateHolder.possibleTemplateDataAlreadyChecked(mainTitle, mainBody);
    }
}

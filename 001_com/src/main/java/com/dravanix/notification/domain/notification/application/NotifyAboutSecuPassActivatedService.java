/*
 * Queues a mail telling a user that SecuPass was activated, in the user's language and to the
 * user's address. The entry method gets a TemplateHolder and builds plain mail-text template data
 * from the holder's main title and body. It passes the Either result and the prefixed subject to
 * the inherited queueNotificationForSending. No data from the user enters the mail text; only the
 * language and the address are taken from the user.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.MailtextTypeData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutSecuPassActivatedService extends BaseNotificationService {
    /**
     * Lombok generates a protected getNotificationType() that returns this fixed type; the value
     * never changes per call.
     */
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_SECUPASS_ACTIVATED;

    public NotifyAboutSecuPassActivatedService(final QueueNotificationForSending queueNotificationForSending,
                                               final RenderTemplate renderTemplate,
                                               final CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
                                               final TemplateMessages templateMessages,
                                               final ConfigManagerAdapter configManagerAdapter) {
        super(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
    }

    public void notifyAboutSecuPassActivated(final IUser user) {
        // The holder's language selects the template texts, and the same holder supplies both the
        // body and the subject, so they stay in one language.
        final TemplateHolder templateHolder = getTemplateHolder(user.getLanguage());
        queueNotificationForSending(createTemplateData(templateHolder), user.getAddress(), templateHolder.prefixedSubject());
    }

    /**
     * Uses only template texts without arguments, so the returned Either depends solely on the
     * holder's own check of title and layout.
     */
    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(final TemplateHolder templateHolder) {
        return templateHolder.possibleTemplateDataAlreadyChecked(templateHolder.mainTitle(), MailtextTypeData.from(templateHolder.mainBody()));
    }
}

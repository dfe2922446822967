/*
 * Sends a user the account-created notification in the user's language. notifyAboutAccountCreated
 * picks a TemplateHolder by the user's language, builds the template data and queues it to the
 * user's address. The subject is the holder's prefixed subject, which takes no extra argument
 * here. The body carries the configured base URL as a string and the user's username. Title and
 * body are combined into an Either that goes unchanged to the queuing call.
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
import com.dravanix.notification.domain.template.model.TextField;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutAccountCreatedService extends BaseNotificationService {
    /**
     * Fixed type for this service, read through a Lombok-generated protected getter.
     */
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_ACCOUNT_CREATED;

    public NotifyAboutAccountCreatedService(RenderTemplate renderTemplate,
                                            QueueNotificationForSending queueNotificationForSending,
                                            ConfigManagerAdapter configManagerAdapter,
                                            TemplateMessages templateMessages,
                                            CreateTemplateDataWithDefaultSections templateDataCreator) {
        // Parameters arrive in a different order from the base constructor and are passed on in
        // the order it expects.
        super(queueNotificationForSending, renderTemplate, templateDataCreator, templateMessages, configManagerAdapter);
    }

    public void notifyAboutAccountCreated(IUser user) {
        TemplateHolder templateHolder = getTemplateHolder(user.getLanguage());
        queueNotificationForSending(
                createTemplateData(user, templateHolder),
                user.getAddress(),
                templateHolder.prefixedSubject());
    }

    /**
     * Only the username is read from the user; the base URL comes from config on each call and is
     * turned into a string with toString() before it enters the body.
     */
    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
            IUser userFromAM, TemplateHolder templateHolder) {
        TextField mainTitle = templateHolder.mainTitle();
        MailtextTypeData mainBody = MailtextTypeData.from(templateHolder.mainBody(
                configManagerAdapter.getTemplateConfigData().getBaseUrl().getUri().toString(),
                userFromAM.getUsername()));
        return templateHolder.possibleTemplateDataAlreadyChecked(mainTitle, mainBody);
    }
}

/*
 * Sends a user an account-cleanup notice in the user's language. notifyAboutAccountCleanup gets a
 * TemplateHolder for the user's language and resolves the localized label of the cleanup action.
 * It then queues a mail to the user's address whose subject carries that label. The body comes
 * from createTemplateData, which fills a title and a body with the configured base URL, the action
 * label and the day count. The Either it returns goes unchanged to the queuing call, so any
 * validation errors inside it reach that call too.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.config.type.AccountCleanupAction;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.MailtextTypeData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.notification.domain.template.model.TextField;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutAccountCleanupService extends BaseNotificationService {
    /**
     * Fixed type for this service, exposed through a Lombok-generated protected
     * getNotificationType().
     */
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_ACCOUNT_CLEANUP;

    public NotifyAboutAccountCleanupService(QueueNotificationForSending queueNotificationForSending, RenderTemplate renderTemplate,
                                            CreateTemplateDataWithDefaultSections templateDataCreator, TemplateMessages messages,
                                            ConfigManagerAdapter configManagerAdapter) {
        super(queueNotificationForSending, renderTemplate, templateDataCreator, messages, configManagerAdapter);
    }

    public void notifyAboutAccountCleanup(IUser user, int cleanupAfterDays, AccountCleanupAction type) {
        TemplateHolder templateHolder = getTemplateHolder(user.getLanguage());
        // The enum constant's name() is the lookup key for the localized label under
        // ACCOUNTCLEANUP_ACTION; here the label only feeds the subject.
        String action = templateHolder.getLocalizedEnumMessage(
                TemplateMessageKey.ACCOUNTCLEANUP_ACTION, type.name());

        queueNotificationForSending(
                createTemplateData(templateHolder, cleanupAfterDays, type),
                user.getAddress(),
                templateHolder.prefixedSubject(action));
    }

    /**
     * Builds the body from the holder and its arguments alone, resolving the action label again
     * itself instead of taking the caller's copy.
     */
    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
            TemplateHolder templateHolder, int cleanupAfterDays, AccountCleanupAction type) {
        String action = templateHolder.getLocalizedEnumMessage(
                TemplateMessageKey.ACCOUNTCLEANUP_ACTION, type.name());

        TextField mainTitle = templateHolder.mainTitle(action);
        // The base URI object, the action label and the day count are handed to mainBody in this
        // order; the count is boxed, e.g. 30 becomes Integer 30, and the base URL is read from
        // config on every call.
        MailtextTypeData mainBody = MailtextTypeData.from(templateHolder.mainBody(
                configManagerAdapter.getTemplateConfigData().getBaseUrl().getUri(),
                action, Integer.valueOf(cleanupAfterDays)));
        // Title and body are combined into the Either that the queuing step receives.
        return templateHolder.possibleTemplateDataAlreadyChecked(mainTitle, mainBody);
    }
}

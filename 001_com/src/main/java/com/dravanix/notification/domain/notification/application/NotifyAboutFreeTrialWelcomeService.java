/*
 * Welcomes a user to a free trial. It builds a mail in the user's language, with a body that
 * states when the trial expires and gives a password-reset address. A button links to a relative
 * path built from configuration. The link is checked before anything else, and its failure becomes
 * the result handed to the queueing step.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.HttpReference;
import com.dravanix.notification.domain.template.model.MailtextButtonTypeData;
import com.dravanix.notification.domain.template.model.TemplateButtonData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.notification.domain.template.model.TextField;
import com.dravanix.webui.util.WebuiTools;

import io.vavr.control.Either;

import java.util.Date;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutFreeTrialWelcomeService extends BaseNotificationService {
    @Getter(value = AccessLevel.PROTECTED, onMethod_ = { @Override })
    private final NotificationType notificationType = NotificationType.NOTIFY_FREE_TRIAL_WELCOME;

    public NotifyAboutFreeTrialWelcomeService(RenderTemplate renderTemplate,
                                              QueueNotificationForSending queueNotificationForSending,
                                              ConfigManagerAdapter configManagerAdapter,
                                              TemplateMessages templateMessages,
                                              CreateTemplateDataWithDefaultSections createInMemoryTemplateData) {
        super(queueNotificationForSending, renderTemplate, createInMemoryTemplateData, templateMessages,
                configManagerAdapter);
    }

    /**
     * expirationTimestamp is in epoch milliseconds, as new Date(long) below reads it.
     */
    public void notifyAboutFreeTrialWelcome(IUser user, long expirationTimestamp) {
        TemplateHolder templateHolder = getTemplateHolder(user.getLanguage());
        Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> templateData =
                createTemplateData(expirationTimestamp, templateHolder);

        String address = user.getAddress();
        String subject = templateHolder.prefixedSubject();
        queueNotificationForSending(templateData, address, subject);
    }

    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
            long expirationTimestamp, TemplateHolder templateHolder) {
        // Built from an empty relative path and checked first, so a failure returns before the
        // date is formatted or any text is looked up.
        Either<ArgumentRelatedValidationErrors, HttpReference> dashboardLink =
                configManagerAdapter.createRelativeLink("");
        // The failure is rewrapped in this method's Either type, so the caller still queues with
        // the validation errors.
        if (Result.hasFailed(dashboardLink)) {
            return Result.fail(Result.getFailure(dashboardLink));
        }
        TextField title = templateHolder.mainTitle();
        // Epoch milliseconds become a Date, and WebuiTools formats it in the holder's language.
        Date date = new Date(expirationTimestamp);
        TextField mainBody = templateHolder.mainBody(WebuiTools.formatDate(date, templateHolder.getLanguage()),
                configManagerAdapter.getBaseUrl() + "/request-reset-password");

        // dashboardLink is known to be a success at this point.
        TemplateButtonData button = templateHolder.mainButton(dashboardLink);

        return templateHolder.possibleTemplateDataAlreadyChecked(title,
                MailtextButtonTypeData.from(mainBody, button));
    }
}

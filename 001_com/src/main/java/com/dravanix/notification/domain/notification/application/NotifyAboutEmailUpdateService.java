/*
 * Builds and queues the email that asks a user to confirm a change of email address. The public
 * entry point picks message texts for the user's language, builds a layout with a title, a body
 * and a button, and queues it under a prefixed subject. The button link carries the authentication
 * key as a query parameter. If the link cannot be built, the validation errors go to the queueing
 * step in place of template data.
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
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.notification.domain.template.model.TextField;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutEmailUpdateService extends BaseNotificationService {
    @Getter(value = AccessLevel.PROTECTED, onMethod_ = { @Override })
    private final NotificationType notificationType = NotificationType.NOTIFY_EMAIL_UPDATE;

    public NotifyAboutEmailUpdateService(QueueNotificationForSending queueNotificationForSending,
                                         RenderTemplate renderTemplate,
                                         CreateTemplateDataWithDefaultSections createInMemoryTemplateData,
                                         TemplateMessages templateMessages,
                                         ConfigManagerAdapter configManagerAdapter) {
        super(queueNotificationForSending, renderTemplate, createInMemoryTemplateData, templateMessages,
                configManagerAdapter);
    }

    /**
     * The template is built before the subject is read, and both use the same holder, so body and
     * subject come from one language.
     */
    public void notifyAboutEmailUpdate(final IUser user, String updateEmailAuthenticationKey) {
        //template
        TemplateHolder templateHolder = new TemplateHolder(user.getLanguage());
        Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> templateData =
                createTemplateData(templateHolder, updateEmailAuthenticationKey);

        String userAddress = user.getAddress();
        String subject = templateHolder.prefixedSubject();
        //queue
        queueNotificationForSending(templateData, userAddress, subject);

    }

    /**
     * Package-private so the template can be built on its own without queueing anything.
     */
    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
            TemplateHolder templateHolder, String updateEmailAuthenticationKey) {

        TextField title = templateHolder.mainTitle();
        // The key is concatenated as given; key abc yields the relative link
        // /webui/startProcess.html?process=abc.
        Either<ArgumentRelatedValidationErrors, HttpReference> possibleLink =
                configManagerAdapter.createRelativeLink("/webui/startProcess.html?" +
                        "process" + "=" + updateEmailAuthenticationKey);
        // A failed link returns early with its errors rewrapped in this method's Either type, so
        // no body or button is built.
        if (Result.hasFailed(possibleLink)) {
            return Result.fail(Result.getFailure(possibleLink));
        }

        // The link here is known to be a success, so the button always gets a usable reference.
        return templateHolder.possibleTemplateDataAlreadyChecked(title,
                MailtextButtonTypeData.from(templateHolder.mainBody(),
                        templateHolder.mainButton(possibleLink)));
    }
}

/*
 * Sends a notice about a redistributable end-to-end delivery to a backend user, naming a share
 * member in the mail body. The template language and the recipient address both come from the
 * backend user. The body is filled with the share member's name, and the button links to the
 * release-deliveries overview. createTemplateData returns link-validation errors when the overview
 * link cannot be built, and that result is queued either way.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.model.IShareMember;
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

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutRedistributableE2EDelivery extends BaseNotificationService {

    /**
     * Lombok generates a protected getNotificationType() returning the redistributable-delivery
     * type.
     */
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_REDISTRIBUTABLE_E2E_DELIVERY;

    public NotifyAboutRedistributableE2EDelivery(RenderTemplate renderTemplate, QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter, TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {
        super(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
    }

    /**
     * Two different people are involved: the mail goes to backendUser's address in backendUser's
     * language, while receiverToMail only supplies the name shown in the body.
     */
    public void notifyAboutRedistributableE2EDelivery(final IUser backendUser, final IShareMember receiverToMail) {
        final TemplateHolder templateHolder = getTemplateHolder(backendUser.getLanguage());

        final var oRenderedTemplate = createTemplateData(receiverToMail, templateHolder);
        queueNotificationForSending(
                oRenderedTemplate, backendUser.getAddress(), templateHolder.prefixedSubject());
    }

    /**
     * Despite its name, the first parameter is the share member from the public method, not the
     * backend user.
     */
    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
            final IShareMember backendUser, final TemplateHolder templateHolder) {

        // Here the link is built before the title is read, so a failure returns before any
        // template text is fetched.
        final Either<ArgumentRelatedValidationErrors, HttpReference> oOverviewPageLink = configManagerAdapter.createRelativeLink(
                "/secumails/release-deliveries");
        if (Result.hasFailed(oOverviewPageLink)) {
            return Result.fail(Result.getFailure(oOverviewPageLink));
        }

        final TextField fieldMainTitle = templateHolder.mainTitle();
        final TemplateButtonData buttonData = templateHolder.mainButton(oOverviewPageLink);

        // The body gets the share member's getName(), not a username as in the password-related
        // services.
        return templateHolder.possibleTemplateDataAlreadyChecked(
                fieldMainTitle,
                MailtextButtonTypeData.from(templateHolder.mainBody(backendUser.getName()), buttonData)
        );
    }

}

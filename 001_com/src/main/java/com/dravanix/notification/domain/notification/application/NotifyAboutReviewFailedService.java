/*
 * Sends a review-failed email to each address in a set, listing the share UUID, sender, recipient
 * and a localized review result in a details table. For every address a new TemplateHolder is
 * created without a user language. createTemplateData fills a TreeMap of label/value text fields
 * and wraps it, with the main body and an empty quote, into the checked template data. The review
 * result is a message code that is resolved through Spring's MessageSource using the holder's
 * language. The result is queued to each address with the prefixed subject.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.DetailsMap;
import com.dravanix.notification.domain.template.model.MailtextDetailsmapQuoteTypeData;
import com.dravanix.notification.domain.template.model.Quote;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.notification.domain.template.model.TextField;
import com.dravanix.notification.domain.template.model.TextFieldStronglyEscaped;

import io.vavr.control.Either;

import java.util.Set;
import java.util.TreeMap;

import lombok.AccessLevel;
import lombok.Getter;

import org.springframework.context.MessageSource;

public class NotifyAboutReviewFailedService extends BaseNotificationService {

    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_REVIEW_FAILED;
    /**
     * Used only to turn the reviewResult code into display text.
     */
    private final MessageSource messageSource;

    public NotifyAboutReviewFailedService(RenderTemplate renderTemplate, QueueNotificationForSending queueNotificationForSending,
                                          ConfigManagerAdapter configManagerAdapter, TemplateMessages templateMessages,
                                          CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
                                          MessageSource messageSource) {
        super(queueNotificationForSending, renderTemplate, createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
        this.messageSource = messageSource;
    }

    /**
     * An empty toMails set queues nothing. Every address gets its own freshly built holder and
     * template data, all with identical content.
     */
    public void notifyAboutReviewFailed(final Set<String> toMails, final String senderMail, final String uuid,
                                        final String recipientMail, final String reviewResult) {
        for (var toMail : toMails) {
            // The holder is created with no arguments, unlike the other services here, which call
            // getTemplateHolder with a user's language.
            final var holder = new TemplateHolder();
            final var oRenderedTemplate = createTemplateData(holder, uuid, senderMail, recipientMail, reviewResult);
            queueNotificationForSending(oRenderedTemplate, toMail, holder.prefixedSubject());
        }
    }

    /**
     * Unlike the other services, this path makes no link-creation call, so no link failure can
     * arise here; the result comes solely from possibleTemplateDataAlreadyChecked.
     */
    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
            TemplateHolder templateHolder, final String uuid, final String senderMail, final String recipientMail,
            final String reviewResult) {
        TextField fieldMainTitle = templateHolder.mainTitle();
        TextField fieldMainBody = TextField.from(templateHolder.mainBody());

        // TreeMap orders rows by TextField's ordering, not by insertion. Two labels that
        // compare equal would overwrite each other.
        final var detailsMap = new TreeMap<TextField, TextField>();
        detailsMap.put(
                templateHolder.generalTextField(TemplateMessageKey.MAIN_BODY_DETAILSMAP_SHARE_UUID),
                TextField.from(uuid));
        detailsMap.put(
                templateHolder.generalTextField(TemplateMessageKey.MAIN_BODY_DETAILSMAP_SENT_BY),
                TextField.from(senderMail));
        detailsMap.put(
                templateHolder.generalTextField(TemplateMessageKey.MAIN_BODY_DETAILSMAP_RECIPIENT),
                TextField.from(recipientMail));
        // reviewResult is used as a MessageSource code with no arguments and the holder's language
        // as the locale. Spring's getMessage(code, args, locale) throws NoSuchMessageException
        // when the code has no message and no default exists.
        detailsMap.put(
                templateHolder.generalTextField(TemplateMessageKey.MAIN_BODY_DETAILSMAP_SECURITY_CONTENT),
                TextField.from(messageSource.getMessage(reviewResult, null, templateHolder.getLanguage())));


        // The quote section receives a strongly escaped empty text, so the layout always includes
        // a quote part with no content.
        return templateHolder.possibleTemplateDataAlreadyChecked(
                fieldMainTitle,
                MailtextDetailsmapQuoteTypeData.from(
                        fieldMainBody,
                        DetailsMap.from(detailsMap),
                        Quote.from(TextFieldStronglyEscaped.from("")))
        );
    }
}

/*
 * Queues a mail to the sender of an upload ticket, with a button that starts the submit process
 * for the given authentication key. The entry method picks the template language from the sender
 * and sends to the sender's address. It builds the subject from the ticket subject or, when that
 * is blank, from the template subject. createTemplateData first builds the link and returns its
 * validation errors on failure. It then chooses between a layout that quotes the ticket's subject
 * and message and a plain text-and-button layout. Both methods apply the same blank-subject
 * fallback, so the subject line and the quote heading agree.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.model.ISender;
import com.dravanix.model.ISubmitBox;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.MailtextButtonTypeData;
import com.dravanix.notification.domain.template.model.MailtextQuoteWithSubjectButtonTypeData;
import com.dravanix.notification.domain.template.model.QuoteWithSubject;
import com.dravanix.notification.domain.template.model.TemplateButtonData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.notification.domain.template.model.TextField;
import com.dravanix.notification.domain.template.model.TextFieldStronglyEscaped;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class NotifyAboutSubmitTicketCreatedService extends BaseNotificationService {
    /**
     * Lombok generates a protected getNotificationType() returning this fixed ticket-created type.
     */
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_SUBMIT_TICKET_CREATED;

    public NotifyAboutSubmitTicketCreatedService(final RenderTemplate renderTemplate,
                                                 final QueueNotificationForSending queueNotificationForSending,
                                                 final TemplateMessages templateMessages,
                                                 final ConfigManagerAdapter configManagerAdapter,
                                                 final CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {
        super(queueNotificationForSending, renderTemplate, createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
    }

    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(final ISubmitBox submitBox, final String authenticationKey, final String ticketSubject, final String ticketMessage, final TemplateHolder templateHolder) {
        // The authentication key fills the process query parameter. Title, body and button are
        // built only after this link succeeds.
        final Either link = configManagerAdapter.createRelativeLink("/webui/startProcess.html?process=" + authenticationKey);
        if (Result.hasFailed(link)) {
            return Result.fail((ArgumentRelatedValidationErrors) Result.getFailure(link));
        }

        final TextField mainTitle = templateHolder.mainTitle(submitBox.getName());
        final TextField mainBody = templateHolder.mainBody();
        final TemplateButtonData mainButton = templateHolder.mainButton(link);

        final TemplateLayoutTypeData templateLayoutData;
        // The quote layout is used when either field has text. For example, a blank subject with
        // the message "hi" gives the template subject above "hi", while both fields blank fall
        // through to the button-only layout.
        if (StringUtils.isNotBlank(ticketSubject) || StringUtils.isNotBlank(ticketMessage)) {
            // The ticket subject and message come from the submitter, so both are wrapped in the
            // strongly escaped field type; the template texts are not.
            templateLayoutData = MailtextQuoteWithSubjectButtonTypeData.from(mainBody,
                    QuoteWithSubject.from(TextFieldStronglyEscaped.from(StringUtils.isNotBlank(ticketSubject) ? ticketSubject : templateHolder.subject()),
                            TextFieldStronglyEscaped.from(ticketMessage)),
                    mainButton);
        } else {
            templateLayoutData = MailtextButtonTypeData.from(mainBody, mainButton);
        }

        return templateHolder.possibleTemplateDataAlreadyChecked(mainTitle, templateLayoutData);
    }

    /**
     * The language and the recipient both come from the ticket's sender; the submit box only
     * supplies the name in the title.
     */
    public void notifyAboutSubmitTicketCreated(final ISubmitBox submitBox, final String authenticationKey, final String ticketSubject, final String ticketMessage, final IUploadTicket uploadTicket) {
        final ISender sender = uploadTicket.getSender();
        final TemplateHolder templateHolder = getTemplateHolder(sender);

        // The subject is prefixed through the config adapter. For example, a ticket subject
        // "Invoice" is sent prefixed, and a blank one falls back to the prefixed template subject.
        queueNotificationForSending(createTemplateData(submitBox, authenticationKey, ticketSubject, ticketMessage, templateHolder),
                sender.getAddress(),
                configManagerAdapter.createPrefixedSubject(StringUtils.isNotBlank(ticketSubject) ? ticketSubject : templateHolder.subject()));
    }

    // Only registered users carry a language; other senders get the default template holder
    @NotNull
    protected TemplateHolder getTemplateHolder(final ISender user) {
        // isAssignableFrom on the runtime class works as an instanceof check. A null sender would
        // throw NullPointerException at getClass().
        return IUser.class.isAssignableFrom(user.getClass()) ? new TemplateHolder(((IUser) user).getLanguage()) : new TemplateHolder();
    }
}

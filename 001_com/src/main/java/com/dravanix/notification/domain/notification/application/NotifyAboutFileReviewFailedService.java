/*
 * Tells administrators that the review of an uploaded file has failed. For each admin address it
 * builds a template with a title, a body and a details table, then queues it. The table holds the
 * file id, file name, upload time, uploader and review result. The upload time is formatted with
 * short date and time styles in the holder's locale. An empty quote section completes the layout
 * that the message type needs.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Set;
import java.util.TreeMap;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutFileReviewFailedService extends BaseNotificationService {
    @Getter(value = AccessLevel.PROTECTED, onMethod_ = { @Override })
    private final NotificationType notificationType = NotificationType.NOTIFY_FILE_REVIEW_FAILED;

    public NotifyAboutFileReviewFailedService(RenderTemplate renderTemplate,
                                              QueueNotificationForSending queueNotificationForSending,
                                              ConfigManagerAdapter configManagerAdapter,
                                              TemplateMessages templateMessages,
                                              CreateTemplateDataWithDefaultSections createInMemoryTemplateData) {
        super(queueNotificationForSending, renderTemplate, createInMemoryTemplateData, templateMessages,
                configManagerAdapter);
    }

    /**
     * Because adminMails is a Set, no address is mailed twice, and an empty set queues nothing.
     */
    public void notifyAboutFileReviewFailed(Set<String> adminMails, String uuid, String fileName, Instant uploadTime,
                                            String senderAddress, String reviewResultMessage) {
        for (String adminMail : adminMails) {
            // Built without a language argument, unlike the other services, and built anew on each
            // pass, so one mail's holder never carries over to the next.
            TemplateHolder templateHolder = new TemplateHolder();
            Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> templateData =
                    createTemplateData(templateHolder, uuid, fileName, uploadTime, senderAddress, reviewResultMessage);

            queueNotificationForSending(templateData, adminMail, templateHolder.prefixedSubject());
        }
    }

    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
            TemplateHolder templateHolder, String uuid, String fileName, Instant uploadTime, String senderAddress,
            String reviewResultMessage) {

        // getDateTimeInstance is a static DateFormat factory, so this gives a SHORT/SHORT
        // formatter for the holder's locale and the text it produces follows that locale.
        String uploadTimeString = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT,
                DateFormat.SHORT, templateHolder.getLanguage()).format(Date.from(uploadTime));

        TextField title = templateHolder.mainTitle();
        TextField mainBody = TextField.from(templateHolder.mainBody());
        // A TreeMap without a comparator orders rows by TextField's natural ordering, not by the
        // order of the puts, and two labels that compare equal keep only the later value.
        TreeMap<TextField, TextField> details = new TreeMap<>();
        details.put(templateHolder.generalTextField(TemplateMessageKey.MAIN_BODY_DETAILSMAP_FILEID), TextField.from(uuid));
        details.put(templateHolder.generalTextField(TemplateMessageKey.MAIN_BODY_DETAILSMAP_FILENAME), TextField.from(fileName));
        details.put(templateHolder.generalTextField(TemplateMessageKey.MAIN_BODY_DETAILSMAP_UPLOAD_TIME), TextField.from(uploadTimeString));
        details.put(templateHolder.generalTextField(TemplateMessageKey.MAIN_BODY_DETAILSMAP_UPLOADED_BY), TextField.from(senderAddress));
        // The review result goes in as a plain TextField like the other values, while the quote
        // below uses the strongly escaped type.
        details.put(templateHolder.generalTextField(TemplateMessageKey.MAIN_BODY_DETAILSMAP_SECURITY_CONTENT),
                TextField.from(reviewResultMessage));
        DetailsMap detailsMap = DetailsMap.from(details);
        // The layout type needs a quote, so it gets one whose text is empty.
        Quote reportForQuote = Quote.from(TextFieldStronglyEscaped.from(""));

        // Body, details and quote go in this order to build the details-and-quote layout type.
        return templateHolder.possibleTemplateDataAlreadyChecked(title,
                MailtextDetailsmapQuoteTypeData.from(mainBody, detailsMap, reportForQuote));
    }
}

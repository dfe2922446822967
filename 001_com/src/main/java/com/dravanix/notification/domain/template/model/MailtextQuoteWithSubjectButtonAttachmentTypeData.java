/*
 * Layout data for the template with mail text, a quote with subject, a button and an attachment;
 * all four are required and exposed through Lombok getters.
 */
package com.dravanix.notification.domain.template.model;

import lombok.NonNull;
import lombok.Value;

@Value
public class MailtextQuoteWithSubjectButtonAttachmentTypeData implements TemplateLayoutTypeData {

            @NonNull TextField mailText;
            @NonNull QuoteWithSubject quote;
            @NonNull TemplateButtonData buttonData;
            @NonNull AttachmentData attachmentData;
            /**
             * Same tag for every instance, set by the initializer rather than the constructor.
             */
            @NonNull TemplateLayoutType layoutType = TemplateLayoutType.MAILTEXT_QUOTEWITHSUBJECT_BUTTON_ATTACHMENT;

    private MailtextQuoteWithSubjectButtonAttachmentTypeData(@NonNull final TextField mailText, @NonNull final QuoteWithSubject quote,
                                                             @NonNull final TemplateButtonData buttonData, @NonNull final AttachmentData attachmentData) {
        this.mailText = mailText;
        this.quote = quote;
        this.buttonData = buttonData;
        this.attachmentData = attachmentData;
    }

    public static MailtextQuoteWithSubjectButtonAttachmentTypeData from(final TextField mailText, final QuoteWithSubject quote,
                                                                        final TemplateButtonData buttonData, final AttachmentData attachmentData) {
        return new MailtextQuoteWithSubjectButtonAttachmentTypeData(mailText, quote, buttonData, attachmentData);
    }

    @Override
    public TemplateLayoutTypeMainBodyData getStereoTypeMainBodyData() {
        // Builds the main body from the quote with subject and the button only, using the matching
        // from overload; the mail text and attachment stay reachable through their getters.
        return TemplateLayoutTypeMainBodyData.from(quote, buttonData);
    }
}

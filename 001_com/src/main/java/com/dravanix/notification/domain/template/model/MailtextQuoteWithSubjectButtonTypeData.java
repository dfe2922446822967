/*
 * Immutable layout data holding a mail text, a subject-and-quote block and a button. It is created
 * only through from, and the private Lombok constructor throws NullPointerException on any null
 * argument.
 */
package com.dravanix.notification.domain.template.model;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class MailtextQuoteWithSubjectButtonTypeData implements TemplateLayoutTypeData {
    @NonNull
    TextField mailText;
    @NonNull
    QuoteWithSubject quote;
    @NonNull
    TemplateButtonData buttonData;

    /**
     * Lombok leaves this field out of the generated constructor because it is initialized here.
     * Every instance therefore reports this same fixed layout type.
     */
    @NonNull
    TemplateLayoutType layoutType = TemplateLayoutType.MAILTEXT_QUOTEWITHSUBJECT_BUTTON_ATTACHMENT;


    public static MailtextQuoteWithSubjectButtonTypeData from(final TextField mailText,
                                                                     final QuoteWithSubject quote,
                                                                     final TemplateButtonData buttonData) {
        return new MailtextQuoteWithSubjectButtonTypeData(mailText, quote, buttonData);
    }

    @Override
    public TemplateLayoutTypeMainBodyData getStereoTypeMainBodyData() {
        // The main body gets only the quote and the button, in that order. The mail text is not
        // passed here.
        return TemplateLayoutTypeMainBodyData.from(this.quote, this.buttonData);
    }

}

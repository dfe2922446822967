/*
 * Lists the known template layouts, each paired with a layout name string that getName returns.
 * That string differs from the enum's built-in name(): MAILTEXT.getName() gives "MailtextLayout"
 * while MAILTEXT.name() gives "MAILTEXT".
 */
package com.dravanix.notification.domain.template.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TemplateLayoutType {

    MAILTEXT_QUOTEWITHSUBJECT_BUTTON_ATTACHMENT("MailtextQuoteWithSubjectButtonAttachmentLayout"),
    MAILTEXT("MailtextLayout"),
    MAILTEXT_BUTTON("MailtextButtonLayout"),
    DETAILSMAP_MAILTEXT_BUTTON("DetailsmapMailtextButtonLayout"),
    BUTTON_DETAILSMAP_QUOTEWITHSUBJECT("ButtonDetailsmapQuoteWithSubjectLayout"),
    BUTTON_DETAILSMAP_QUOTEWITHLABELANDSUBJECT("ButtonDetailsmapQuoteWithLabelAndSubjectLayout"),
    MAILTEXT_DETAILSMAP_QUOTE("MailtextDetailsmapQuoteLayout"),
    DETAILSMAP_QUOTEWITHLABEL("DetailsmapQuoteWithLabelLayout");

    private final String name;

}

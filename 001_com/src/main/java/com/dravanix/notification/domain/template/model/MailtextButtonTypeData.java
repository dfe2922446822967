/*
 * Layout data for the mail-text-plus-button template; it holds the text and button and reports its
 * main body through the TemplateLayoutTypeData contract.
 */
package com.dravanix.notification.domain.template.model;

import lombok.NonNull;
import lombok.Value;

@Value
public class MailtextButtonTypeData implements TemplateLayoutTypeData {

            @NonNull TextField mailText;
            @NonNull TemplateButtonData buttonData;
            /**
             * Fixed at MAILTEXT_BUTTON for every instance; the constructor never sets it, and
             * Lombok exposes it through getLayoutType.
             */
            @NonNull TemplateLayoutType layoutType = TemplateLayoutType.MAILTEXT_BUTTON;

    private MailtextButtonTypeData(@NonNull final TextField mailText, @NonNull final TemplateButtonData buttonData) {
        this.mailText = mailText;
        this.buttonData = buttonData;
    }

    public static MailtextButtonTypeData from(final TextField mailText, final TemplateButtonData buttonData) {
        return new MailtextButtonTypeData(mailText, buttonData);
    }

    @Override
    public TemplateLayoutTypeMainBodyData getStereoTypeMainBodyData() {
        return TemplateLayoutTypeMainBodyData.from(mailText, buttonData);
    }
}

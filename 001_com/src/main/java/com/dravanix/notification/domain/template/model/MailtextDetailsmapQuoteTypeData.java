/*
 * Layout data for the mail-text, details-map and quote template; all three parts are required, and
 * getStereoTypeMainBodyData hands them together to TemplateLayoutTypeMainBodyData.
 */
package com.dravanix.notification.domain.template.model;

import lombok.NonNull;
import lombok.Value;

@Value
public class MailtextDetailsmapQuoteTypeData implements TemplateLayoutTypeData {

            @NonNull TextField mailText;
            @NonNull DetailsMap detailsMap;
            @NonNull Quote quote;
            @NonNull TemplateLayoutType layoutType = TemplateLayoutType.MAILTEXT_DETAILSMAP_QUOTE;

    private MailtextDetailsmapQuoteTypeData(@NonNull final TextField mailText, @NonNull final DetailsMap detailsMap, @NonNull final Quote quote) {
        this.mailText = mailText;
        this.detailsMap = detailsMap;
        this.quote = quote;
    }

    public static MailtextDetailsmapQuoteTypeData from(final TextField mailText, final DetailsMap detailsMap, final Quote quote) {
        return new MailtextDetailsmapQuoteTypeData(mailText, detailsMap, quote);
    }

    @Override
    public TemplateLayoutTypeMainBodyData getStereoTypeMainBodyData() {
        return TemplateLayoutTypeMainBodyData.from(mailText, detailsMap, quote);
    }
}

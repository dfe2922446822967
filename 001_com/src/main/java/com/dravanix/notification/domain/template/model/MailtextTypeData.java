/*
 * Immutable layout data carrying a single mail text, built through from. A null argument fails in
 * the Lombok-generated constructor, and the layout type is always MAILTEXT.
 */
package com.dravanix.notification.domain.template.model;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class MailtextTypeData implements TemplateLayoutTypeData {

    @NonNull
    TextField mailText;

    @NonNull
    TemplateLayoutType layoutType = TemplateLayoutType.MAILTEXT;


    public static MailtextTypeData from(final TextField mailText) {
        return new MailtextTypeData(mailText);
    }

    @Override
    public TemplateLayoutTypeMainBodyData getStereoTypeMainBodyData() {
        // With no other element present, the mail text itself becomes the whole main body.
        return TemplateLayoutTypeMainBodyData.from(this.mailText);
    }
}

/*
 * Adds an attachment to the template data and fixes the layout payload type to
 * MailtextQuoteWithSubjectButtonAttachmentTypeData. from passes the shared parts to the superclass
 * constructor, whose Lombok null checks run first, then stores the attachment.
 */
package com.dravanix.notification.domain.template.model;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

import org.jetbrains.annotations.NotNull;

@Value
@EqualsAndHashCode(callSuper = true)
public class TemplateDataWithAttachment extends TemplateData<MailtextQuoteWithSubjectButtonAttachmentTypeData> {

    @NonNull
    AttachmentData attachmentData;

    private TemplateDataWithAttachment(TemplateConfigurationData templateConfigurationData,
                                       TextField mainTitle,
                                       MailtextQuoteWithSubjectButtonAttachmentTypeData stereoTypeData,
                                       InfoSectionData infoSectionData,
                                       FooterSectionData footerSectionData,
                                       @NotNull AttachmentData attachmentData) {
        super(templateConfigurationData,
                mainTitle,
                stereoTypeData,
                infoSectionData,
                footerSectionData);
        this.attachmentData = attachmentData;
    }


    /**
     * This is the only way to build one from outside the class; the arguments reach the private
     * constructor unchanged and in the same order.
     */
    public static TemplateDataWithAttachment from(TemplateConfigurationData templateConfigurationData,
                                                  TextField mainTitle,
                                                  MailtextQuoteWithSubjectButtonAttachmentTypeData stereoTypeData,
                                                  InfoSectionData infoSectionData,
                                                  FooterSectionData footerSectionData,
                                                  AttachmentData attachmentData) {
        return new TemplateDataWithAttachment(templateConfigurationData,
                mainTitle,
                stereoTypeData,
                infoSectionData,
                footerSectionData,
                attachmentData);
    }
}

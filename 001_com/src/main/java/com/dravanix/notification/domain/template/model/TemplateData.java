/*
 * Holds the parts of one notification template: configuration, main title, a layout-specific
 * payload typed by L, an optional info section and a footer. Instances come only from from or a
 * subclass constructor, and the Lombok null checks in the constructor reject null for every part
 * except infoSectionData.
 */
package com.dravanix.notification.domain.template.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
public class TemplateData<L extends TemplateLayoutTypeData> {

    @NonNull
    TemplateConfigurationData templateConfigurationData;
    @NonNull
    TextField mainTitle;
    @NonNull
    L layoutTypeData;
    InfoSectionData infoSectionData;
    @NonNull
    FooterSectionData footerSectionData;

    public static TemplateData<TemplateLayoutTypeData> from(TemplateConfigurationData templateConfigurationData,
                                                            TextField mainTitle,
                                                            TemplateLayoutTypeData layoutTypeData,
                                                            InfoSectionData infoSectionData,
                                                            FooterSectionData footerSectionData) {
        return new TemplateData<>(templateConfigurationData,
                mainTitle,
                layoutTypeData,
                infoSectionData,
                footerSectionData);
    }
}

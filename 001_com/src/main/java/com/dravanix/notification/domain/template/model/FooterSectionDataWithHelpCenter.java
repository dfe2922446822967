/*
 * Immutable footer section holding two required buttons, a title button and a help-center button;
 * it is built only through from, because the constructor is private.
 */
package com.dravanix.notification.domain.template.model;

import lombok.NonNull;
import lombok.Value;

@Value
public class FooterSectionDataWithHelpCenter implements FooterSectionData {

            @NonNull TemplateButtonData footerTitleButton;
            @NonNull TemplateButtonData footerHelpCenterButton;

    /**
     * Lombok inserts null checks for both parameters, so a null passed to from fails with
     * NullPointerException before any field is set.
     */
    private FooterSectionDataWithHelpCenter(@NonNull final TemplateButtonData footerTitleButton, @NonNull final TemplateButtonData footerHelpCenterButton) {
        this.footerTitleButton = footerTitleButton;
        this.footerHelpCenterButton = footerHelpCenterButton;
    }

    public static FooterSectionDataWithHelpCenter from(final TemplateButtonData footerTitleButton, final TemplateButtonData footerHelpCenterButton) {
        return new FooterSectionDataWithHelpCenter(footerTitleButton, footerHelpCenterButton);
    }
}

/*
 * Immutable footer section with one required title button, the single-button counterpart under the
 * same FooterSectionData type.
 */
package com.dravanix.notification.domain.template.model;

import lombok.NonNull;
import lombok.Value;

@Value
public class FooterSectionDataWithoutHelpCenter implements FooterSectionData {

            @NonNull TemplateButtonData footerTitleButton;

    private FooterSectionDataWithoutHelpCenter(@NonNull final TemplateButtonData footerTitleButton) {
        this.footerTitleButton = footerTitleButton;
    }

    /**
     * from itself has no null annotation; a null argument is rejected by the constructor's Lombok
     * check.
     */
    public static FooterSectionDataWithoutHelpCenter from(final TemplateButtonData footerTitleButton) {
        return new FooterSectionDataWithoutHelpCenter(footerTitleButton);
    }
}

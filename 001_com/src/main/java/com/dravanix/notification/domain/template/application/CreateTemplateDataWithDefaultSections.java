/*
 * Assembles the full template data for a notification by combining the default info and footer
 * sections from CreateDefaultSections with the template configuration, the main title and the
 * layout data. The info section is built first, then the footer, and the first failure returns its
 * validation errors. A license check then decides whether the info section is kept or passed on as
 * null.
 */
package com.dravanix.notification.domain.template.application;

import com.dravanix.config.manager.IModuleConfigManager;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.model.InfoSectionData;
import com.dravanix.notification.domain.template.model.InfoSectionDataType;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.notification.domain.template.model.TextField;

import io.vavr.control.Either;

import java.util.Locale;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CreateTemplateDataWithDefaultSections {

    private final ConfigManagerAdapter configManagerAdapter;

    private final CreateDefaultSections createDefaultSections;

    private final IModuleConfigManager moduleConfigManager;

    public Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateDataWithDefaultSections(
            final TextField mainTitle,
            final TemplateLayoutTypeData layoutTypeData,
            final Locale language,
            final String utmContent,
            final InfoSectionDataType infoSectionData) {

        // The last parameter is an InfoSectionDataType despite its name; a failure here returns
        // before the footer is built.
        final var infoSectionDataResult = this.createDefaultSections.createDefaultInfoSectionData(
                language,
                utmContent,
                infoSectionData);
        if (Result.hasFailed(infoSectionDataResult)) {
            return Result.fail(Result.getFailure(infoSectionDataResult));
        }

        final var footerSectionDataResult = this.createDefaultSections.createDefaultFooterSectionData(
                language,
                utmContent);

        if (Result.hasFailed(footerSectionDataResult)) {
            return Result.fail(Result.getFailure(footerSectionDataResult));
        }

        // The info section is left out when the enterprise UI module is licensed
        InfoSectionData infoSectionDataAfterLicenseCheck = null;
        // Both sections are built and validated before this check, so an info section error fails
        // the call even when the licensed module would drop that section; when dropped,
        // TemplateData.from receives null for it.
        if (!this.moduleConfigManager.isModuleLicensed("config.group.enterprise.ui")) {
            infoSectionDataAfterLicenseCheck = Result.getSuccess(infoSectionDataResult);
        }

        // Template config data is read from the adapter on each call.
        return Result.success(
                TemplateData.from(
                        this.configManagerAdapter.getTemplateConfigData(),
                        mainTitle,
                        layoutTypeData,
                        infoSectionDataAfterLicenseCheck,
                        Result.getSuccess(footerSectionDataResult)));
    }
}

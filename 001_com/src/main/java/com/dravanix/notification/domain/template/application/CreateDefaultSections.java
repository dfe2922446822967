/*
 * Builds the default footer and info sections for notification templates from localized messages
 * and configuration. Each method looks up texts and links through TemplateMessages, turns link
 * strings into validated references, and returns an Either whose left side carries the errors of
 * the first failed check and whose right side carries the finished section. The configured support
 * URL decides whether the footer gets a help center button and whether it is a mailto or HTTP
 * reference. The info section picks one of four message sets by InfoSectionDataType and adds a
 * fixed image link.
 */
package com.dravanix.notification.domain.template.application;

import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.FOOTER_HELP_CENTER_BUTTON_TEXT;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.FOOTER_TITLE_LINK;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.FOOTER_TITLE_TEXT;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.GENERAL_PREFIX;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.INFO_BODY_LEARNMORE;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.INFO_DATAROOM_BODY;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.INFO_DATAROOM_LINK;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.INFO_DATAROOM_TITLE;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.INFO_DELIVERY_BODY;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.INFO_DELIVERY_LINK;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.INFO_DELIVERY_TITLE;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.INFO_FILETRANSFER_BODY;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.INFO_FILETRANSFER_LINK;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.INFO_FILETRANSFER_TITLE;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.INFO_FTAPIPRODUCTS_BODY;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.INFO_FTAPIPRODUCTS_LINK;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.INFO_FTAPIPRODUCTS_TITLE;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.FooterSectionData;
import com.dravanix.notification.domain.template.model.FooterSectionDataWithHelpCenter;
import com.dravanix.notification.domain.template.model.FooterSectionDataWithoutHelpCenter;
import com.dravanix.notification.domain.template.model.HttpReference;
import com.dravanix.notification.domain.template.model.InfoSectionData;
import com.dravanix.notification.domain.template.model.InfoSectionDataType;
import com.dravanix.notification.domain.template.model.MailtoReference;
import com.dravanix.notification.domain.template.model.TemplateButtonData;
import com.dravanix.notification.domain.template.model.TextField;

import io.vavr.control.Either;

import java.util.Locale;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CreateDefaultSections {

    /**
     * Source of localized texts; getMessage results are used as TextField values directly, while
     * getRawMessage results first go through HttpReference.from or TextField.from.
     */
    private final TemplateMessages templateMessages;

    private final ConfigManagerAdapter configManagerAdapter;

    /**
     * Returns a footer with only the title button when the support URL is blank, otherwise one
     * with title and help center buttons; a rejected title link or support URL returns its
     * validation errors instead.
     */
    public Either<ArgumentRelatedValidationErrors, FooterSectionData> createDefaultFooterSectionData(
            Locale language,
            String utmContent) {
        final var titleText = this.templateMessages.getMessage(language,
                GENERAL_PREFIX,
                FOOTER_TITLE_TEXT);
        // utmContent goes to the raw lookup as an extra argument; the resulting string must pass
        // HttpReference validation or the whole footer fails.
        final var titleLink = HttpReference.from(this.templateMessages.getRawMessage(
                language,
                GENERAL_PREFIX,
                FOOTER_TITLE_LINK,
                utmContent));
        if (Result.hasFailed(titleLink)) {
            return Result.fail(Result.getFailure(titleLink));
        }
        final var titleButtonData = TemplateButtonData.from(Result.getSuccess(titleLink), titleText);

        // The help center text is looked up before the support URL is checked, so it is fetched
        // even when a blank URL means it is never used.
        final var helpCenterText = TextField.from(
                this.templateMessages.getRawMessage(language, GENERAL_PREFIX, FOOTER_HELP_CENTER_BUTTON_TEXT));
        final var supportUrl = this.configManagerAdapter.getSupportUrl();

        // Blank covers empty and whitespace-only values, so a value of " " yields the footer
        // without a help center button rather than a validation error.
        if (supportUrl.isBlank()) {
            return Result.success(FooterSectionDataWithoutHelpCenter.from(titleButtonData));
        }

        final TemplateButtonData helpCenterButtonData;
        // The prefix test is case-sensitive and needs no colon: a value starting "mailto:" becomes
        // a MailtoReference, while one starting "MAILTO:" falls to the HTTP branch.
        if (supportUrl.startsWith("mailto")) {
            final var helpCenterUrl = MailtoReference.from(supportUrl);
            if (Result.hasFailed(helpCenterUrl)) {
                return Result.fail(Result.getFailure(helpCenterUrl));
            }
            helpCenterButtonData = TemplateButtonData.from(Result.getSuccess(helpCenterUrl), helpCenterText);
        } else {
            // Any non-blank value without the mailto prefix is treated as an HTTP link; if
            // HttpReference rejects it the footer fails rather than dropping the button.
            final var helpCenterUrl = HttpReference.from(supportUrl);
            if (Result.hasFailed(helpCenterUrl)) {
                return Result.fail(Result.getFailure(helpCenterUrl));
            }
            helpCenterButtonData = TemplateButtonData.from(Result.getSuccess(helpCenterUrl), helpCenterText);
        }

        return Result.success(
                FooterSectionDataWithHelpCenter.from(
                        titleButtonData,
                        helpCenterButtonData));
    }

    /**
     * Protected, so callable from this package, as CreateTemplateDataWithDefaultSections does.
     * Returns the info section for the given type, or the validation errors of the image link or
     * the type's link.
     */
    protected Either<ArgumentRelatedValidationErrors, InfoSectionData> createDefaultInfoSectionData(
            Locale language,
            String utmContent,
            InfoSectionDataType infoSectionDataType) {
        // The learn-more text is the same for all four types, so it is fetched once before the
        // switch.
        final var learnMore = this.templateMessages.getMessage(language,
                GENERAL_PREFIX,
                INFO_BODY_LEARNMORE);
        final TextField title;
        final TextField body;
        final Either<ArgumentRelatedValidationErrors, HttpReference> link;

        // Each case assigns title, body and link exactly once; because they are final locals, a
        // new case that misses one will not compile.
        switch (infoSectionDataType) {
            case FILE_TRANSFER -> {
                title = this.templateMessages.getMessage(language,
                        GENERAL_PREFIX,
                        INFO_FILETRANSFER_TITLE);
                body = this.templateMessages.getMessage(language,
                        GENERAL_PREFIX,
                        INFO_FILETRANSFER_BODY);
                link = HttpReference.from(this.templateMessages.getRawMessage(
                        language,
                        GENERAL_PREFIX,
                        INFO_FILETRANSFER_LINK,
                        utmContent));
            }
            case DELIVERY -> {
                title = this.templateMessages.getMessage(language,
                        GENERAL_PREFIX,
                        INFO_DELIVERY_TITLE);
                body = this.templateMessages.getMessage(language,
                        GENERAL_PREFIX,
                        INFO_DELIVERY_BODY);
                link = HttpReference.from(this.templateMessages.getRawMessage(
                        language,
                        GENERAL_PREFIX,
                        INFO_DELIVERY_LINK,
                        utmContent));
            }
            case DATAROOM -> {
                title = this.templateMessages.getMessage(language,
                        GENERAL_PREFIX,
                        INFO_DATAROOM_TITLE);
                body = this.templateMessages.getMessage(language,
                        GENERAL_PREFIX,
                        INFO_DATAROOM_BODY);
                link = HttpReference.from(this.templateMessages.getRawMessage(
                        language,
                        GENERAL_PREFIX,
                        INFO_DATAROOM_LINK,
                        utmContent));
            }
            case DRAVANIX_PRODUCTS -> {
                title = this.templateMessages.getMessage(language,
                        GENERAL_PREFIX,
                        INFO_FTAPIPRODUCTS_TITLE);
                body = this.templateMessages.getMessage(language,
                        GENERAL_PREFIX,
                        INFO_FTAPIPRODUCTS_BODY);
                link = HttpReference.from(this.templateMessages.getRawMessage(
                        language,
                        GENERAL_PREFIX,
                        INFO_FTAPIPRODUCTS_LINK,
                        utmContent));
            }
            // Reached by any constant not listed above; a null type never gets here, because
            // switching on a null enum throws NullPointerException first.
            default -> throw new IllegalStateException("Unexpected value: " + infoSectionDataType);
        }

        // The image path is the same for every info type; createRelativeLink turns it into a link
        // and may fail with validation errors.
        final var image = this.configManagerAdapter.createRelativeLink(
                "/webui/static/resources/images/email-advertisement-laptop-locked.png");
        // The image is checked before the type's link, so when both fail only the image errors are
        // returned.
        if (Result.hasFailed(image)) {
            return Result.fail(Result.getFailure(image));
        }
        if (Result.hasFailed(link)) {
            return Result.fail(Result.getFailure(link));
        }
        return Result.success(
                InfoSectionData.from(
                        title,
                        body,
                        learnMore,
                        Result.getSuccess(image),
                        Result.getSuccess(link)));
    }
}
